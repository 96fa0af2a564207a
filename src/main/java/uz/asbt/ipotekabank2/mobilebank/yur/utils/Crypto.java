/*
 * Manages one RSA key pair, held as Bouncy Castle key parameters and as a JCA RSAPublicKey, and
 * uses it to encrypt, decrypt, sign and verify. The pair is either generated fresh and saved to
 * SharedPreferences as decimal strings, or loaded back from there by readKeys; HEXtoPubkey
 * replaces only the public half. RSAEncrypt, RSADecrypt, RSASign and RSAVerify throw until one of
 * those methods has set the key they need. The two object-signing helpers join field or JSON
 * values in key-name order, hash the text through MD5.MD5 and RSA-sign that hash, calling readKeys
 * first so they use the stored pair.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.utils;

import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSABlindedEngine;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.crypto.signers.PSSSigner;
import org.bouncycastle.util.encoders.Base64;
import org.json.JSONObject;

public final class Crypto {

	private static Crypto instance = null;
    private RSAKeyParameters RSAprivKey;
    private RSAKeyParameters RSApubKey;
	
    /**
     * Set only by generateRSAKeys, which rebuilds it component by component from the generated
     * private key.
     */
    private RSAPrivateCrtKeyParameters RSAprivKeyBOU;
    
	private SharedPreferences sharedPreferences;
	/**
	 * JCA form of the current public key, needed for its X.509 encoding; readKeys, HEXtoPubkey and
	 * generateRSAKeys each reset it together with RSApubKey.
	 */
	private RSAPublicKey publicKey;
	
	private byte[] salt;
	
	public Crypto(SharedPreferences sharedPreferences) {
		this.sharedPreferences = sharedPreferences;
	}
	
	/**
	 * Builds a new Crypto on every call and caches nothing, so keys loaded into one instance are
	 * not seen by another.
	 */
	public static Crypto getInstance(SharedPreferences sharedPreferences) {
		return new Crypto(sharedPreferences);
	}
	
	  public void readKeys() {
	    	try {
	    		// The salt gets 16 fresh random bytes on each call.
	    		this.salt = new byte[16];
	            SecureRandom sr = new SecureRandom();
	            sr.nextBytes(salt);
	    		
	    		// Components are stored as decimal strings by putBigIntegerToPreference; a missing
	    		// preference falls back to "0".
	    		BigInteger m  = new BigInteger(sharedPreferences.getString("RSAmod", "0"));
	    		BigInteger pe = new BigInteger(sharedPreferences.getString("RSApubExp", "0"));
	    		BigInteger pve= new BigInteger(sharedPreferences.getString("RSAprivExp", "0"));
	    		BigInteger dp = new BigInteger(sharedPreferences.getString("RSAdp","0"));
	    		BigInteger dq = new BigInteger(sharedPreferences.getString("RSAdq","0"));
	    		BigInteger p = new BigInteger(sharedPreferences.getString("RSAp","0"));
	    		BigInteger q = new BigInteger(sharedPreferences.getString("RSAq","0"));
	    		BigInteger qi = new BigInteger(sharedPreferences.getString("RSAqInv","0"));
	    		RSAprivKey = new RSAPrivateCrtKeyParameters(m, pe, pve,p,q,dp,dq,qi);
	    		RSApubKey = new RSAKeyParameters(false, m, pe);
	    		publicKey = (RSAPublicKey) java.security.KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(m, pe));

	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    }  	
    
	/**
	 * Returns Base64 text of the bytes.
	 */
	public String getHEX (byte [] b) throws Exception {
		return new String(Base64.encode(b));
	}
	
	/**
	 * Expects Base64 of an X.509 SubjectPublicKeyInfo and replaces both public-key fields; the
	 * private key is left as it was.
	 */
	public RSAKeyParameters HEXtoPubkey (String key) throws Exception {
		publicKey = (RSAPublicKey) java.security.KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key.getBytes())));
		RSApubKey = new RSAKeyParameters(false, publicKey.getModulus(), publicKey.getPublicExponent());
		return RSApubKey;
	}
	
	
	
	
	
    public void generateRSAKeys() throws Exception{
        SecureRandom sr = new SecureRandom();
        // 0x10001 is 65537; keys are 2048 bits and primes are tested with certainty 80.
        BigInteger pe = new BigInteger("10001",16);
        RSAKeyGenerationParameters genParam = new RSAKeyGenerationParameters(pe, sr,2048,80);
        RSAKeyPairGenerator gen = new RSAKeyPairGenerator();
        gen.init(genParam);
        AsymmetricCipherKeyPair keyPair =  gen.generateKeyPair();
        RSAprivKey = (RSAPrivateCrtKeyParameters) keyPair.getPrivate();
        RSApubKey = (RSAKeyParameters) keyPair.getPublic();
        BigInteger m  = ((RSAPrivateCrtKeyParameters) keyPair.getPrivate()).getModulus();
        BigInteger pve  = ((RSAPrivateCrtKeyParameters) keyPair.getPrivate()).getExponent();
        BigInteger pu   = ((RSAPrivateCrtKeyParameters) keyPair.getPrivate()).getPublicExponent();
        BigInteger dp  = ((RSAPrivateCrtKeyParameters) keyPair.getPrivate()).getDP();
        BigInteger dq  = ((RSAPrivateCrtKeyParameters) keyPair.getPrivate()).getDQ();
        BigInteger p  = ((RSAPrivateCrtKeyParameters) keyPair.getPrivate()).getP();
        BigInteger q  = ((RSAPrivateCrtKeyParameters) keyPair.getPrivate()).getQ();
        BigInteger qi = ((RSAPrivateCrtKeyParameters) keyPair.getPrivate()).getQInv();
        RSAprivKeyBOU = new RSAPrivateCrtKeyParameters(((RSAPrivateCrtKeyParameters) keyPair.getPrivate()).getModulus(),
        		((RSAPrivateCrtKeyParameters) keyPair.getPrivate()).getPublicExponent(), 
        		((RSAPrivateCrtKeyParameters) keyPair.getPrivate()).getExponent(),
        		((RSAPrivateCrtKeyParameters) keyPair.getPrivate()).getP(),
        		((RSAPrivateCrtKeyParameters) keyPair.getPrivate()).getQ(),
        		((RSAPrivateCrtKeyParameters) keyPair.getPrivate()).getDP(),
        		((RSAPrivateCrtKeyParameters) keyPair.getPrivate()).getDQ(),
        		((RSAPrivateCrtKeyParameters) keyPair.getPrivate()).getQInv());
        RSApubKey = new RSAKeyParameters(false, ((RSAPrivateCrtKeyParameters) keyPair.getPrivate()).getModulus(), ((RSAPrivateCrtKeyParameters) keyPair.getPrivate()).getPublicExponent());
        java.security.KeyFactory kf = java.security.KeyFactory.getInstance("RSA");
        publicKey = (RSAPublicKey) kf.generatePublic(new RSAPublicKeySpec(((RSAPrivateCrtKeyParameters) keyPair.getPrivate()).getModulus(), ((RSAPrivateCrtKeyParameters) keyPair.getPrivate()).getPublicExponent()));
        // The public key is also saved under "openkey" as Base64 of its X.509 encoding, so it can
        // be sent elsewhere and read back by HEXtoPubkey.
        String publickeyHEX = getHEX(publicKey.getEncoded());
       SharedPreferences.Editor editor= sharedPreferences.edit();
        
        // Each component is committed by its own editor, so these eight writes are separate
        // commits, and the openkey commit comes last.
        this.putBigIntegerToPreference("RSAmod", m);
        this.putBigIntegerToPreference("RSAprivExp", pve);
        this.putBigIntegerToPreference("RSApubExp", pu);
        this.putBigIntegerToPreference("RSAdp", dp);
        this.putBigIntegerToPreference("RSAdq", dq);
        this.putBigIntegerToPreference("RSAp", p);
        this.putBigIntegerToPreference("RSAq", q);
        this.putBigIntegerToPreference("RSAqInv", qi);
        editor.putString("openkey", publickeyHEX );
        editor.commit();
    }
    
    private void putBigIntegerToPreference(String key, BigInteger value){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value.toString());
        editor.commit();
    }
    /**
     * Splits the input into PKCS#1 v1.5 blocks; for a 2048-bit key each input block is 245 bytes
     * and each output block 256, so 500 bytes give two whole blocks, a 10-byte remainder and 768
     * output bytes. Empty input returns an empty array.
     */
    public byte[] RSAEncrypt(byte[] input) throws Exception{
    	if (RSApubKey==null) {
    		throw new Exception("Generate RSA keys first!");
    	}
    	RSAEngine eng = new RSAEngine();
    	AsymmetricBlockCipher cipher = new PKCS1Encoding(eng);
    	cipher.init(true, RSApubKey);
    	
    	
    	
    	// getting whole blocks quantity
    	int inputBlockSize  = cipher.getInputBlockSize();
    	int wholeBlocks     = input.length >= inputBlockSize ? input.length/inputBlockSize : 0;
    	int remainderBytes  = input.length - inputBlockSize*wholeBlocks;
    	
    	byte[] encryptedBytes;
    	if (remainderBytes>0) {
    		// A remainder gets one more full output block, since every PKCS#1 block encrypts to
    		// the modulus length.
    		encryptedBytes   = new byte[cipher.getOutputBlockSize()*wholeBlocks+cipher.getOutputBlockSize()];
    	}
    	else encryptedBytes  = new byte[cipher.getOutputBlockSize()*wholeBlocks];
    	
    	
    	
    	
    	for (int i=0; i<wholeBlocks; i++) {
    		byte[]block = cipher.processBlock(input, i*inputBlockSize, inputBlockSize);
    		System.arraycopy(block, 0, encryptedBytes, i*cipher.getOutputBlockSize(), block.length);
    	}// end of loop
    	
    	
    	if (remainderBytes>0) {
    		byte[]block = cipher.processBlock(input, wholeBlocks*inputBlockSize, remainderBytes);
    		System.arraycopy(block, 0, encryptedBytes, wholeBlocks*cipher.getOutputBlockSize(), block.length);
    		
    	}
    	
    	
    	return encryptedBytes;
    }
    
    
    /**
     * Reverses RSAEncrypt. Decrypted blocks are written one after another and the buffer is
     * trimmed, because padding removal makes each block shorter than the raw output size.
     */
    public byte[] RSADecrypt(byte[] input) throws Exception{
    	if (RSAprivKey==null ) {
    		throw new Exception("Generate RSA keys first!");
    	}
    	
    	RSAEngine eng = new RSAEngine();
    	
    	
    	byte[] encryptedBytes;
    	
    	// Inputs of at most 128 bytes are treated as one PKCS#1 block; longer inputs are split by
    	// the key's block size.
    	if (input.length<=128) {
    		// Decryption of message with less than blocksize
    		AsymmetricBlockCipher cipher = new PKCS1Encoding(eng);
        	cipher.init(false, RSAprivKey);
            return cipher.processBlock(input, 0, input.length);
    	}
    	
    	
    	else {
        	// The raw engine is set up only to read block sizes: when decrypting, the input block
        	// is the full modulus length and the output block one byte less, 256 and 255 for a
        	// 2048-bit key.
        	eng.init(false, RSAprivKey);
        	AsymmetricBlockCipher cipher = eng;
        	
        	
        	// getting whole blocks quantity
        	int inputBlockSize  = cipher.getInputBlockSize();
        	int wholeBlocks     = input.length / inputBlockSize;
        	int remainderBytes  = input.length - inputBlockSize*wholeBlocks;

        	
        	if (remainderBytes>0) {
        		encryptedBytes   = new byte[cipher.getOutputBlockSize()*wholeBlocks+cipher.getOutputBlockSize()];
        	}
        	else encryptedBytes  = new byte[cipher.getOutputBlockSize()*wholeBlocks];
        	
        	
        	
        	// j: input offset, outOffset: bytes written so far
        	int j = 0;
        	int outOffset = 0;
        	for (int i=0; i<wholeBlocks; i++) {
        		// The last whole block is decrypted without the blinded-engine retry, so an error
        		// there goes to the caller.
        		if (i==(wholeBlocks-1)){
        			// every block is PKCS#1 padded, as RSAEncrypt writes them
        			eng = new RSAEngine();
        			cipher = new PKCS1Encoding(eng);
        			cipher.init(false, RSAprivKey);
        			byte[]block = cipher.processBlock(input, j, inputBlockSize);
            		j += inputBlockSize;
            		int l = block.length;
            		System.arraycopy(block,0,encryptedBytes,outOffset,l);
            		outOffset += l;
        		}else
        		try{
                	cipher = new PKCS1Encoding(new RSAEngine());
                	cipher.init(false, RSAprivKey);
        		
        		byte[] block = cipher.processBlock(input, j, inputBlockSize);
        		j += inputBlockSize;
        		System.arraycopy(block, 0, encryptedBytes, outOffset, block.length);
        		outOffset += block.length;
        		}catch (Exception e){
        			// If a block fails through the plain engine, it is retried once through a
        			// blinded engine; a second failure goes to the caller.
        			RSABlindedEngine blindedEng = new RSABlindedEngine();
                    cipher = new PKCS1Encoding(blindedEng);
                    cipher.init(false, RSAprivKey);
        			byte[]block = cipher.processBlock(input, j, inputBlockSize);
            		j += inputBlockSize;
            		System.arraycopy(block, 0, encryptedBytes, outOffset, block.length);
            		outOffset += block.length;
        		}
        	}// end of loop
        	
        	
        	// Trim the buffer to the bytes actually written
        	if (remainderBytes==0) {
        		byte [] newBuff = new byte[outOffset];
        		System.arraycopy(encryptedBytes, 0, newBuff, 0, outOffset);
        		return newBuff;
        	}
        	if (remainderBytes>0) {
        		cipher = new PKCS1Encoding(cipher);
                cipher.init(false, RSAprivKey);
                byte[] block = cipher.processBlock(input, wholeBlocks*inputBlockSize, remainderBytes);
        		System.arraycopy(block, 0, encryptedBytes, wholeBlocks*cipher.getOutputBlockSize(), cipher.getOutputBlockSize());
        		
        	}
        	return encryptedBytes;
    	}
    }
    
    

    
    
    /**
     * Makes an RSA-PSS signature over SHA-1 with a 64-byte salt; its length equals the modulus
     * length, 256 bytes for a 2048-bit key.
     */
    public byte[] RSASign(byte[] input) throws Exception{
    	if (RSAprivKey==null)
    		{throw new Exception("Generate RSA keys first!");}
    	SHA1Digest sha = new SHA1Digest();
    	RSAEngine eng = new RSAEngine();
    	PSSSigner signer = new PSSSigner(eng,sha,64);
    	signer.init(true, this.RSAprivKey);
    	signer.update(input,0,input.length);
    	return signer.generateSignature();
    }
    
    /**
     * Must use the same digest and salt length as RSASign; returns the signer's boolean result.
     */
    public boolean RSAVerify(byte[] mesg,byte[] sig) throws Exception{
    	if (RSApubKey==null)
    		{throw new Exception("Generate RSA keys first!");}
    	SHA1Digest sha = new SHA1Digest();
    	RSAEngine eng  = new RSAEngine();
    	PSSSigner signer = new PSSSigner(eng, sha, 64);
    	signer.init(false, this.RSApubKey);
    	signer.update(mesg, 0, mesg.length);
    	return signer.verifySignature(sig);
    }
    
	 /**
	  * Signs an object by reflection and writes the result into its field named "sign" or
	  * "signed". With isInside true the MD5 of the joined values is RSA-signed and stored as
	  * Base64; with false the MD5 of the joined values plus a fixed suffix is stored as is, with
	  * no RSA step.
	  */
	 public void sign(final Object o, boolean isInside) throws Exception {

		 SortedMap<String, Field> m = new TreeMap<>();
		Field signField = null;
		Class<?> clazz = o.getClass();
		// Walks up the class chain; a superclass field replaces a subclass field of the same name
		// in the map, since it is put later.
		while (!clazz.equals(Object.class)) {
			Field[] fields = clazz.getDeclaredFields();

			for (Field field : fields) {

				if (!Modifier.isStatic(field.getModifiers())) {
					m.put(field.getName(), field);
				}

				// Any field with one of these names, static or not, can become the target; if
				// several exist the last one seen wins.
				if (field.getName().equals("signed")) {
					signField = field;
				}
				if (field.getName().equals("sign")) {
					signField = field;
				}

			}
			clazz = clazz.getSuperclass();
		}
		
		// Objects without such a field are left as they are, and no keys are read.
		if(signField == null)
				return;
		
		readKeys();
		StringBuilder sb = new StringBuilder();
		for (Field f : m.values()) {
			f.setAccessible(true);
			if(f.getName().equals("signed") || f.getName().equals("sign"))
				continue;
			// Null values add nothing. With fields b = "2", a = "1" and sign, the joined text is
			// "12" because the map sorts by name.
			if (f.get(o) != null)
				sb.append(f.get(o).toString());
		}
		
		sb.toString();
		String s = MD5.MD5((isInside) ? sb.toString() : sb.toString() + "plandscphr");
		if (!isInside) {
			signField.set(o, s);
			return;
		}
		String base64EncodeSignedString = new String(org.bouncycastle.util.encoders.Base64.encode(RSASign(s.getBytes())));
		signField.setAccessible(true);
		signField.set(o, base64EncodeSignedString);
		
	}
	 
	public void sign(final Object o) throws Exception {
		sign(o, true);
	}
	/**
	 * Signs a JSON object in the same way: every value except the "signed" key (any case) is read
	 * with getString, the values are joined in key order, hashed through MD5.MD5 and RSA-signed,
	 * and the signature is returned as Base64. For {"b":"x","a":"y"} the hashed text is "yx".
	 */
	public String signJson(final JSONObject jsonObject) throws Exception {
		SortedMap<String, String> m = new TreeMap<>();
		Iterator<String> iterator = jsonObject.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			if (!key.equalsIgnoreCase("signed")) {
				String value = jsonObject.getString(key);
				m.put(key, value);
			}
		}

		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : m.entrySet()) {
			sb.append(e.getValue());
		}

		readKeys();
		String s = MD5.MD5(sb.toString());
		return new String(org.bouncycastle.util.encoders.Base64.encode(RSASign(s.getBytes())));

	}


}
