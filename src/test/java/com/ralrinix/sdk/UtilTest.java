/*
 * Checks the helpers on their own, with no SDK started: SdkFileUtils on a temporary folder, AES
 * decryption with a wrong key or bad input, MD5 hex digests and UdpThread.strSubstring removing
 * listed keys.
 */
package com.ralrinix.sdk;

import static org.junit.Assert.*;

import com.ralrinix.sdk.util.AESUtils;
import com.ralrinix.sdk.util.SdkFileUtils;
import com.ralrinix.sdk.util.SdkMd5Utils;
import com.ralrinix.sdk.util.UdpThread;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The file, AES, MD5 and order-string helpers. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fileHelpers() throws Exception {
        File dir = tmp.newFolder("d"), f = new File(dir, "x/a.txt");
        String p = f.getPath();
        // A missing path gives 0 and empty strings instead of errors.
        assertEquals(0, SdkFileUtils.fileExists(p));
        assertEquals("", SdkFileUtils.getFiles(p));
        assertEquals("", SdkFileUtils.readFile(p));
        // Writing appends the second time; writeFile then replaces the whole content.
        assertTrue(SdkFileUtils.appendFile(p, "ab")); // makes the missing folder
        assertTrue(SdkFileUtils.appendFile(p, "cd"));
        assertEquals("abcd", SdkFileUtils.readFile(p));
        assertTrue(SdkFileUtils.writeFile(p, "e"));
        assertEquals("e", SdkFileUtils.readFile(p));
        // fileExists gives 1 for a file and 2 for a folder.
        assertEquals(1, SdkFileUtils.fileExists(p));
        assertEquals(2, SdkFileUtils.fileExists(f.getParent()));
        // getFiles lists nothing for a file, and for a folder gives the absolute path of the file
        // inside it.
        assertEquals("", SdkFileUtils.getFiles(p));
        assertEquals(f.getAbsolutePath(), SdkFileUtils.getFiles(f.getParent()));
        assertTrue(SdkFileUtils.deleteFile(p));
        // Deleting a file that is already gone still returns true.
        assertTrue(SdkFileUtils.deleteFile(p));
        assertEquals("", SdkFileUtils.getFiles(f.getParent()));
    }

    @Test
    public void aesWrongKeyGivesEmpty() {
        String enc = AESUtils.encrypt("right", "secret");
        // A wrong key and input that is not Base64 both give an empty string rather than throwing.
        assertEquals("", AESUtils.decrypt("wrong", enc));
        assertEquals("", AESUtils.decrypt("right", "not base64 data!"));
    }

    @Test
    public void md5KnownVectors() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", SdkMd5Utils.MD5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SdkMd5Utils.MD5("abc"));
        // The digest of the string's UTF-8 bytes, in lowercase hex.
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", SdkMd5Utils.MD5("\u4e2d\u6587")); // of its UTF-8 bytes
    }

    @Test
    public void strSubstringDropsListedKeys() {
        // Keys are matched whole: sign is removed but signature stays, and the remaining pairs
        // keep their order.
        assertEquals("product_id=1&signature=x&amount=2", UdpThread.strSubstring(
                "product_id=1&notify_url=http%3A%2F%2Fa&sign_type=MD5&signature=x&sign=0&amount=2", "&", "notify_url", "sign_type", "sign"));
        // Any separator works, and an entry with a listed key and no value is removed too.
        assertEquals("a=1", UdpThread.strSubstring("a=1|sign", "|", "sign"));
        // Null input gives an empty string.
        assertEquals("", UdpThread.strSubstring(null, "&", "sign"));
    }
}
