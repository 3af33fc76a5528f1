// Part of the store stand-ins (billing, OneStore, QooApp), not a real library: their shared
// product list (/store-products.json) and their way of answering later, on the main looper.
package standin;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StoreShelf {
    private StoreShelf() {}

    /** Answers on a later turn of the main looper, as the stores' services do. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The product of that id from /store-products.json, or null. */
    public static JSONObject product(String id) {
        try (InputStream in = StoreShelf.class.getResourceAsStream("/store-products.json")) {
            JSONArray all = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("productId").equals(id)) return all.getJSONObject(i);
            }
        } catch (Exception e) {
            // no product list: no products
        }
        return null;
    }
}
