/*
 * Loads RSA key components from eight asset files into one shared VGcrypto and signs JSON objects
 * with it, so init must run before signData. Signing drops the "signed" key (any case), joins the
 * other values in key order, hashes the text with Utils.getMD5, RSA-signs the bytes of that hash
 * and returns the signature as Base64.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;
import org.spongycastle.util.encoders.Base64;

public class CryptoUtils {
    /**
     * One static instance shared by every call, so init changes the keys for all later signData
     * calls.
     */
    private static VGcrypto crypto = new VGcrypto();

    public static void init(Context context) throws IOException{
        Resources resources = context.getResources();
        AssetManager assets = resources.getAssets();
        InputStream mod = assets.open("RSAmod.dat");
        InputStream privexp = assets.open("RSAprivExp.dat");
        InputStream pubexp = assets.open("RSApubExp.dat");
        InputStream dp = assets.open("RSAdp.dat");
        InputStream dq = assets.open("RSAdq.dat");
        InputStream p = assets.open("RSAp.dat");
        InputStream q = assets.open("RSAq.dat");
        InputStream qinv = assets.open("RSAqInv.dat");
        // The streams go in the order modulus, private exponent, public exponent, dp, dq, p, q,
        // qInv; a missing asset makes open throw IOException before this call.
        crypto.readKeys(mod,privexp,pubexp,dp,dq,p,q,qinv);
    }

    public static String signData(JSONObject jsonObject) throws Exception {
        SortedMap<String, String> m = new TreeMap<>();
        Iterator<String> it = jsonObject.keys();
        while (it.hasNext()){
            String k = it.next();
            if(!k.equalsIgnoreCase("signed")){
                String p = jsonObject.getString(k);
                m.put(k,p);
            }
        }

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet()) {
            sb.append(e.getValue());
        }

        // The value order is set by the TreeMap, so {"b":"x","a":"y"} hashes "yx" whatever order
        // the JSON keys come in.
        String s = Utils.getMD5(sb.toString().getBytes());
        return new String(Base64.encode(crypto.RSASign(s.getBytes())));
    }
}
