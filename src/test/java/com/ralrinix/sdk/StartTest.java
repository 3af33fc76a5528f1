package com.ralrinix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends SdkTestBase {
    @Test
    public void startHearsInitThenReady() {
        assertTrue(heard.indexOf("onInit 0") < heard.indexOf("onReady 0"));
        assertTrue(sdk().isActive());
    }
}
