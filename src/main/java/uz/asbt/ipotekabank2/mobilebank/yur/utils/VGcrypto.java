/*
 * Wraps SpongyCastle RSA operations around one key pair held in instance fields: PKCS#1 v1.5
 * encryption and decryption of data longer than one block, and PSS signing and verification with
 * SHA-1. Keys come from readKeys, which parses eight streams of big-endian two's-complement
 * integers, or from generateRSAKeyPair, which makes a 2048-bit pair and writes those same eight
 * integers to files in that form. RSAEncrypt and RSAVerify use RSApubKey, while RSADecrypt and
 * RSASign use RSAprivKey, and each throws a plain Exception while its key is still null, so a key
 * loader must run first. HEXtoPubkey also replaces RSApubKey, which changes the key later
 * encryption and verification use.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.spongycastle.crypto.AsymmetricBlockCipher;
import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.digests.SHA1Digest;
import org.spongycastle.crypto.encodings.PKCS1Encoding;
import org.spongycastle.crypto.engines.RSABlindedEngine;
import org.spongycastle.crypto.engines.RSAEngine;
import org.spongycastle.crypto.generators.RSAKeyPairGenerator;
import org.spongycastle.crypto.params.RSAKeyGenerationParameters;
import org.spongycastle.crypto.params.RSAKeyParameters;
import org.spongycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.spongycastle.crypto.signers.PSSSigner;
import org.spongycastle.util.encoders.Base64;

public class VGcrypto {

   	/**
   	 * Public half used by RSAEncrypt and RSAVerify; set by readKeys, generateRSAKeyPair and
   	 * HEXtoPubkey.
   	 */
   	private RSAKeyParameters RSApubKey;
   	private RSAKeyParameters RSApubKey2;
   	/**
   	 * Private CRT key used by RSADecrypt and RSASign; a null value makes both throw.
   	 */
   	private RSAKeyParameters RSAprivKey;
   	private RSAPrivateCrtKeyParameters RSAprivKeyBOU;
   	private byte [] salt;

 	/**
 	 * JCA form of the current public key, overwritten by readKeys and by every HEXtoPubkey call.
 	 */
 	RSAPublicKey publicKey;

    /**
     * Runs one decryption on a fresh instance and prints the result as a platform-default String.
     */
    public static void main(String[] args) throws  Exception,  NoSuchAlgorithmException {

		VGcrypto vg = new VGcrypto();
		System.out.println("hello");

		// Only a failed padding check (InvalidCipherTextException) is turned into the warning;
		// other exceptions leave main.
		try {
			byte[] sds =vg.RSADecrypt(Base64.decode("bkxZkpCPCI1oC4c096T1HuRPtCMDHF9mG+VUIEOm2K6YsWYXdYh27Ug5a+EapUHFKQlmZXHyCscmn2p9qX7NLZkXULP5dObE743DBSNQMymFnkWQ2pfDsu38QaoJJQVM+G3ljWxv+G0vSJpL00bHrt8p4ReUaDkPomvcif9AdUY=".getBytes()));
			System.out.println("mess " + new String(sds));
		} catch (InvalidCipherTextException e) {
			System.out.println("WARNING!!!");
		}

	}
    
    /**
     * Streams are taken in the order modulus, private exponent, public exponent, dP, dQ, p, q,
     * qInv; each is read to its end and closed here. Any failure is printed and swallowed, so the
     * key fields can stay null and later calls then throw "Generate RSA keys first!".
     */
    public void readKeys(InputStream isRSAmod, InputStream isRSAprivExp, InputStream isRSApubExp,
    		InputStream isRSAdp, InputStream isRSAdq, InputStream isRSAp, InputStream isRSAq, InputStream isRSAqInv) {
		try {
			// Fills 16 fresh random bytes on every call.
			salt = new byte[16];
			SecureRandom sr = new SecureRandom();
			sr.nextBytes(salt);

			// BigInteger(byte[]) reads big-endian two's complement, the inverse of the toByteArray
			// writes in generateRSAKeyPair, so those files load back unchanged; an empty stream
			// gives a zero-length array, which BigInteger rejects with NumberFormatException.
			BigInteger modulus = new BigInteger(readFromStream(isRSAmod));
	    	isRSAmod.close();

			BigInteger privExp = new BigInteger(readFromStream(isRSAprivExp));
	    	isRSAprivExp.close();

			BigInteger pubExp = new BigInteger(readFromStream(isRSApubExp));
	    	isRSApubExp.close();

			BigInteger dp = new BigInteger(readFromStream(isRSAdp));
	    	isRSAdp.close();

			BigInteger dq = new BigInteger(readFromStream(isRSAdq));
	    	isRSAdq.close();

			BigInteger p = new BigInteger(readFromStream(isRSAp));
	    	isRSAp.close();

			BigInteger q = new BigInteger(readFromStream(isRSAq));
	    	isRSAq.close();

			BigInteger qInv = new BigInteger(readFromStream(isRSAqInv));
	    	isRSAqInv.close();

			// The constructor wants the public exponent before the private one and p, q before dP,
			// dQ, so the arguments are reordered from the stream order.
			RSAprivKey = new RSAPrivateCrtKeyParameters(modulus, pubExp, privExp, p, q, dp, dq, qInv);
	    	RSApubKey = new RSAKeyParameters(false, modulus, pubExp);

	    	KeyFactory kf = KeyFactory.getInstance("RSA");
	    	publicKey = (RSAPublicKey) kf.generatePublic(new RSAPublicKeySpec(modulus, pubExp));

			// The public key is round-tripped through its X.509 encoding and Base64 on a separate
			// instance, so HEXtoPubkey's field writes land on that instance and leave this one's
			// RSApubKey and publicKey as set above.
			VGcrypto vg = new VGcrypto();
			RSApubKey2 = vg.HEXtoPubkey(vg.getHEX(publicKey.getEncoded()));

		} catch (Exception exc) {
			exc.printStackTrace();
		}

	}

	// Despite the name, encodes as Base64
	public String getHEX(byte [] keys) throws Exception {
		return new String(Base64.encode(keys));
	}

	// Parses a Base64 X.509-encoded public key
	public RSAKeyParameters HEXtoPubkey(String keyHEX) throws Exception {

		// Decodes the Base64 text to X.509 SubjectPublicKeyInfo bytes before KeyFactory parses
		// them; bad Base64 or a non-RSA key throws out of this method.
		KeyFactory kf = KeyFactory.getInstance("RSA");
		publicKey = (RSAPublicKey) kf.generatePublic(new X509EncodedKeySpec(Base64.decode(keyHEX.getBytes())));

		RSApubKey = new RSAKeyParameters(false, publicKey.getModulus(), publicKey.getPublicExponent());
		return RSApubKey;

	}
    
    /**
     * Makes a new pair and persists each integer with toByteArray so readKeys can rebuild it from
     * the written files.
     */
    public void generateRSAKeyPair() throws Exception {
    	
    	SecureRandom sr = new SecureRandom();
    	// Hex 10001 is 65537; the generator builds a 2048-bit modulus with prime certainty 80.
    	BigInteger exponent = new BigInteger ("10001", 16);
		RSAKeyGenerationParameters kpg = new RSAKeyGenerationParameters(exponent, sr, 2048, 80);
		RSAKeyPairGenerator r = new RSAKeyPairGenerator();
		r.init(kpg);
		
		AsymmetricCipherKeyPair keys = r.generateKeyPair();
		RSAprivKey = (RSAPrivateCrtKeyParameters) keys.getPrivate();
		RSApubKey = (RSAKeyParameters) keys.getPublic();
		
		FileOutputStream fosRSA = new FileOutputStream("c:/Work/CB/keys/RSAmod.dat");
		fosRSA.write(((RSAPrivateCrtKeyParameters) keys.getPrivate()).getModulus().toByteArray());
		fosRSA.flush(); fosRSA.close();

		FileOutputStream fosRSApriv = new FileOutputStream("c:/Work/CB/keys/RSAprivExp.dat");
		fosRSApriv.write(((RSAPrivateCrtKeyParameters) keys.getPrivate()).getExponent().toByteArray());
		fosRSApriv.flush(); fosRSApriv.close();

		FileOutputStream fosRSApub = new FileOutputStream("c:/Work/CB/keys/RSApubExp.dat");
		fosRSApub.write(((RSAPrivateCrtKeyParameters) keys.getPrivate()).getPublicExponent().toByteArray());
		fosRSApub.flush(); fosRSApub.close();

		FileOutputStream fosRSAdp = new FileOutputStream("c:/Work/CB/keys/RSAdp.dat");
		fosRSAdp.write(((RSAPrivateCrtKeyParameters) keys.getPrivate()).getDP().toByteArray());
		fosRSAdp.flush(); fosRSAdp.close();

		FileOutputStream fosRSAdq = new FileOutputStream("c:/Work/CB/keys/RSAdq.dat");
		fosRSAdq.write(((RSAPrivateCrtKeyParameters) keys.getPrivate()).getDQ().toByteArray());
		fosRSAdq.flush(); fosRSAdq.close();

		FileOutputStream fosRSAp = new FileOutputStream("c:/Work/CB/keys/RSAp.dat");
		fosRSAp.write(((RSAPrivateCrtKeyParameters) keys.getPrivate()).getP().toByteArray());
		fosRSAp.flush(); fosRSAp.close();

		FileOutputStream fosRSAq = new FileOutputStream("c:/Work/CB/keys/RSAq.dat");
		fosRSAq.write(((RSAPrivateCrtKeyParameters) keys.getPrivate()).getQ().toByteArray());
		fosRSAq.flush(); fosRSAq.close();

		FileOutputStream fosRSAqInv = new FileOutputStream("c:/Work/CB/keys/RSAqInv.dat");
		fosRSAqInv.write(((RSAPrivateCrtKeyParameters) keys.getPrivate()).getQInv().toByteArray());
		fosRSAqInv.flush(); fosRSAqInv.close();

	    System.out.println("EXPO " +((RSAPrivateCrtKeyParameters) keys.getPrivate()).getPublicExponent() + " \n MOD "
	    		+ ((RSAPrivateCrtKeyParameters) keys.getPrivate()).getModulus());

		// Stores a separate CRT key built from the same components as RSAprivKey.
		RSAprivKeyBOU = new RSAPrivateCrtKeyParameters(((RSAPrivateCrtKeyParameters) keys.getPrivate()).getModulus(),
				((RSAPrivateCrtKeyParameters) keys.getPrivate()).getPublicExponent(),
				((RSAPrivateCrtKeyParameters) keys.getPrivate()).getExponent(),
				((RSAPrivateCrtKeyParameters) keys.getPrivate()).getP(),
				((RSAPrivateCrtKeyParameters) keys.getPrivate()).getQ(),
				((RSAPrivateCrtKeyParameters) keys.getPrivate()).getDP(),
				((RSAPrivateCrtKeyParameters) keys.getPrivate()).getDQ(),
				((RSAPrivateCrtKeyParameters) keys.getPrivate()).getQInv());
		RSApubKey = new RSAKeyParameters(false, ((RSAPrivateCrtKeyParameters) keys.getPrivate()).getModulus(),
				((RSAPrivateCrtKeyParameters) keys.getPrivate()).getPublicExponent());
    }
    
    /**
     * PKCS1Encoding takes 11 fewer bytes than the modulus length, so a 2048-bit key takes 245
     * plaintext bytes per 256-byte ciphertext block.
     */
    public byte [] RSAEncrypt(byte[] toEncrypt) throws Exception {
    	if (RSApubKey == null) throw new Exception ("Generate RSA keys first!");
    	
 	   RSAEngine eng = new RSAEngine();
 	   AsymmetricBlockCipher cipher = new PKCS1Encoding(eng);
       cipher.init(true, RSApubKey);

       // Encrypt block by block, then the trailing partial block
       int inputBlockSize = cipher.getInputBlockSize();
       // Example with 500 bytes: count = 2, remaining = 10, so enc gets 3 × 256 = 768 bytes; empty
       // input gives count 0, remaining 0 and an empty result.
       int count = toEncrypt.length >= inputBlockSize ? toEncrypt.length / inputBlockSize : 0;
       int remaining = toEncrypt.length - (count * inputBlockSize);
       byte [] enc;
       if (remaining > 0 ) {
    	   enc = new byte [cipher.getOutputBlockSize() * count + cipher.getOutputBlockSize()];
       } else {
    	   enc = new byte [cipher.getOutputBlockSize() * count];
       }
       
       int i = 0;
       while (i < count) {   	   
    	   // Each block gets fresh random padding and lands in its own output-block-sized slot.
    	   byte[] chunk = cipher.processBlock(toEncrypt, i * inputBlockSize, inputBlockSize);   
    	   System.arraycopy(chunk, 0, enc, i * cipher.getOutputBlockSize(), chunk.length);
    	   i++;
       }

       if (remaining > 0) {
    	   byte[] chunk = cipher.processBlock(toEncrypt, (count * inputBlockSize), remaining); 
    	   System.arraycopy(chunk, 0, enc, (count * cipher.getOutputBlockSize()), chunk.length);
       }
       
       return enc;
    }
    
    /**
     * Reverses RSAEncrypt by splitting the ciphertext into modulus-sized blocks and concatenating
     * each block's unpadded plaintext.
     */
    public byte [] RSADecrypt(byte[] toDecrypt) throws Exception {
    	if (RSAprivKey == null) throw new Exception ("Generate RSA keys first!");
    	
 	   AsymmetricBlockCipher cipher2 = new RSAEngine();
 	   
 	   // Inputs of at most 128 bytes go through one PKCS#1 block with no splitting.
 	   if (toDecrypt.length <= 128) {
 		   AsymmetricBlockCipher cipher =  new PKCS1Encoding(cipher2);
		   cipher.init(false, RSAprivKey);
		   return cipher.processBlock(toDecrypt, 0, toDecrypt.length);
	   }
       
       // This raw engine is initialised only to read the decryption block sizes: for a 2048-bit
       // key, 256 bytes in and at most 255 out.
       cipher2.init(false, RSAprivKey);

       // Example: the 768-byte output of a 500-byte message gives count = 3, remaining = 0, and
       // dec holds 765 bytes before trimming.
       int inputBlockSize = cipher2.getInputBlockSize();
       int count = toDecrypt.length / inputBlockSize;
       int remaining = toDecrypt.length - (count * inputBlockSize);
       byte [] dec;
       if (remaining > 0 ) {
    	   dec = new byte [cipher2.getOutputBlockSize() * count + cipher2.getOutputBlockSize()];
       } else {
    	   dec = new byte [cipher2.getOutputBlockSize() * count];
       }
       
       // z: bytes written to dec so far, t: read offset in toDecrypt
       int i = 0;  int z = 0; int t = 0;
       while (i < count) {
    	   if (i == count-1 ) {
    		   // Every block carries PKCS#1 padding, as RSAEncrypt writes them
				RSAEngine eng = new RSAEngine();
				cipher2 =  new PKCS1Encoding(eng);
				cipher2.init(false, RSAprivKey);
				byte[] chunk = cipher2.processBlock(toDecrypt, t, inputBlockSize);
				// t and z move only after processBlock succeeds, so a failed attempt leaves both
				// offsets on the same block.
				t += inputBlockSize;
				int g = chunk.length;
				System.arraycopy(chunk, 0, dec, z, g);
				z += g;
    	   } else {
    		   try {
    			   // A fresh padded cipher per block keeps each block independent of the previous
    			   // one's state.
    			   cipher2 = new PKCS1Encoding(new RSAEngine());
    			   cipher2.init(false, RSAprivKey);
    			   byte[] chunk = cipher2.processBlock(toDecrypt, t, inputBlockSize);
    			   t += inputBlockSize;
    			   System.arraycopy(chunk, 0, dec, z, chunk.length);
    			   z += chunk.length;
    		   } catch (Exception exc){
    			   // When the plain engine throws, the same block at offset t is retried once
    			   // through RSABlindedEngine; a second failure leaves the method.
    			   RSABlindedEngine eng = new RSABlindedEngine();
    			   cipher2 = new PKCS1Encoding(eng);
    			   cipher2.init(false, RSAprivKey);
    			   byte[] chunk = cipher2.processBlock(toDecrypt, t, inputBlockSize);
    			   t += inputBlockSize;
    			   System.arraycopy(chunk, 0, dec, z, chunk.length);
    			   z += chunk.length;
    		   }
    	   }
    	   i++;
       }

		// Padding removal makes chunks shorter than the output block, so dec is cut to the z bytes
		// written: 245 + 245 + 10 = 500 in the example.
		if (remaining == 0) {
			byte [] decFinal = new byte[z];
			System.arraycopy(dec, 0, decFinal, 0, z);
			return decFinal;
		} else if (remaining > 0) {
			 PKCS1Encoding cipher = new PKCS1Encoding(cipher2);
			 cipher.init(false, RSAprivKey);
			 byte[] chunk = cipher.processBlock(toDecrypt, (count * inputBlockSize), remaining);
    	   System.arraycopy(chunk, 0, dec, (count * cipher.getOutputBlockSize()), cipher.getOutputBlockSize());
       }
       
       return dec;
    }

    /**
     * Signs with RSASSA-PSS over SHA-1 using a 64-byte salt; the output is one modulus-sized
     * block.
     */
    public byte [] RSASign(byte[] toSign)  throws Exception {
    	   if (RSAprivKey == null) throw new Exception ("Generate RSA keys first!");
    	
    	   SHA1Digest digest = new SHA1Digest();
           RSAEngine rsa = new RSAEngine();
           // The salt length is part of the scheme, so RSAVerify must use the same 64 and the same
           // digest.
           PSSSigner sig = new PSSSigner(rsa, digest, 64);
           sig.init(true,RSAprivKey);

           sig.update(toSign, 0, toSign.length);

           return sig.generateSignature();
    }
    
    /**
     * Returns false instead of throwing when the signature doesn't match RSApubKey and mesg.
     */
    public boolean RSAVerify(byte [] mesg, byte[] sig)  throws Exception {
    	   if (RSApubKey == null) throw new Exception ("Generate RSA keys first!");
    	
    	   SHA1Digest cdigest = new SHA1Digest();
           RSAEngine crsa = new RSAEngine();
           PSSSigner csig = new PSSSigner(crsa, cdigest, 64);
           csig.init(false,RSApubKey);
           csig.update(mesg, 0, mesg.length);

           return csig.verifySignature(sig);
    }
    
    /**
     * Collects every byte up to end of stream and leaves closing the stream to the caller.
     */
    private byte[] readFromStream(InputStream inputStream) throws Exception
	{
		ByteArrayOutputStream ostream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1];
		// Reads one byte per call; with a one-byte buffer, read returns 1 or -1, so each write
		// copies exactly the byte just read.
		while (inputStream.read(buffer) != -1) {
			ostream.write(buffer);
		}

		byte[] customReadArr = ostream.toByteArray();
        ostream.close();
        return customReadArr;
	}


}
