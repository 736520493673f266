/*
 * Turns a user/password pair or a single string into Base64 text, optionally RSA-encrypting the
 * bytes first with a public key built from the embedded modulus and exponent, and turns plain
 * Base64 back into text. The constructor used decides which fields getCredentials reads. A static
 * helper also gives the lowercase hex MD5 digest of a string.
 */
package com.quavatia.controllers;

import android.util.Base64;
import android.util.Log;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class DataCoding 
{
	private static final String TAG = "DataCoding";
	/**
	 * Base64 text of the key's modulus; encryptWithRSA decodes it and reads the bytes as an
	 * unsigned big-endian number.
	 */
	private static final String publicKeyModulusBin = "uZ4P96y+VU8uRZmVtWENIutcqLWSk0s5C4BTFZIjpuGHkiHfEludv7n+DHkS2RjptkIAqUZQpGgIqhDk475CcR/Qz0GNgI74+fwxJaW06us6BY88vd/pGjB85Zs4dj7rGZPO8PGeDpddVoXkjMHlTKU+oKOPJH3daIrHftUdFp0=";
	private static final String publicKeyExponentBin = "AQAB";
	
	private String mData; 
	private String mUser = null;
	private String mPass = null;
	
	public DataCoding(String aData)
	{
		mData = aData;
	}
	
	public DataCoding(String aUser, String aPass)
	{
		mPass = aPass;
		mUser = aUser;
	}
	
	/**
	 * Decoding is reached only when mData is set and mEncrypted is false; mData is read as Base64
	 * text, e.g. "YTti" gives "a;b", and the bytes become a String in the platform default
	 * charset.
	 */
	public String decodeCredentials(boolean mEncrypted)
	{
		byte[] lDecriptedDataFromRSA = null;
		
		if(mData != null && !mEncrypted)
		{
			lDecriptedDataFromRSA = mData.getBytes();
		}
		else
		{
			// only the server holds the private key, so RSA data, like no data, is not decoded here
			return null;
		}
		
		lDecriptedDataFromRSA = Base64.decode(lDecriptedDataFromRSA, Base64.DEFAULT);
		
		return new String(lDecriptedDataFromRSA);
	}
	
	public String getCredentials(boolean mRSAEncrypted)
	{
		byte[] lEncryptedDataWithRSA = null;
		
		// A user/password pair takes priority over mData and is joined with a semicolon, e.g.
		// "ann" and "x1" become "ann;x1".
		if(mUser != null && mPass != null)	
		{
			if(mRSAEncrypted)
				lEncryptedDataWithRSA = encryptWithRSA(mUser + ";" + mPass);
			else
				lEncryptedDataWithRSA = (mUser + ";" + mPass).getBytes();
		}
		else
		{
			if(mData != null)
			{
				if(mRSAEncrypted)
				{
					lEncryptedDataWithRSA = encryptWithRSA(mData);
				}
				else
				{
					lEncryptedDataWithRSA = mData.getBytes();
				}
				
			}
		}
		
		// Base64.DEFAULT wraps output every 76 characters and ends it with a newline; trim removes
		// only the leading and trailing whitespace.
		return Base64.encodeToString(lEncryptedDataWithRSA, Base64.DEFAULT).trim();
	}
	
	public static String getMD5Digest(String aPass)
	{
		MessageDigest lDigester = null;
		try
		{
			lDigester = MessageDigest.getInstance("MD5");
			lDigester.update(aPass.getBytes());
		}
		catch(NoSuchAlgorithmException e)
		{
			Log.e(TAG, e.getMessage());
		}
		
		if(lDigester!=null)
		{
			byte lDigestBuff[] = lDigester.digest();
			StringBuilder lMutStr = new StringBuilder();
			// %02x formats each byte as unsigned with two digits, e.g. -1 becomes "ff" and 10
			// becomes "0a", giving 32 characters for the 16-byte digest; an empty string is
			// returned if MD5 is unavailable.
			for(byte lBuff : lDigestBuff)
				lMutStr.append(String.format("%02x", lBuff));
			
			
			return lMutStr.toString();
		}
		return "";
	}
	
	// Encrypts the text with RSA 
	private byte[] encryptWithRSA(String mStr)
	{
		byte[] modulus = Base64.decode(publicKeyModulusBin, Base64.DEFAULT);
		byte[] publicExponent = Base64.decode(publicKeyExponentBin, Base64.NO_WRAP);
		
		// Signum 1 keeps both numbers positive even when the first decoded byte has its top bit
		// set.
		RSAPublicKeySpec lRSAKeySpec = new RSAPublicKeySpec(new BigInteger(1, modulus), new BigInteger(1, publicExponent));
	
		Cipher lRSACipher = null;
		
		try 
		{
			lRSACipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
		} 
		catch (NoSuchAlgorithmException e) 
		{
			Log.e(TAG, e.getMessage());
		} catch (NoSuchPaddingException e) 
		{
			Log.e(TAG, e.getMessage());
		}
	
		try
		{
			lRSACipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(lRSAKeySpec));
		}
		catch(InvalidKeyException e)
		{
			Log.e(TAG, e.getMessage());
		}
		catch (InvalidKeySpecException e)
		{
			Log.e(TAG, e.getMessage());
		} 
		catch (NoSuchAlgorithmException e)
		{
			Log.e(TAG, e.getMessage());
		}
	
		// Encrypt
		byte[] lEncryptedStream = null;
		try 
		{
			// PKCS#1 padding limits input to the modulus length minus 11 bytes; longer text throws
			// IllegalBlockSizeException, which is logged, and null is returned.
			lEncryptedStream = lRSACipher.doFinal(mStr.getBytes());
		}
		catch (IllegalBlockSizeException e) 
		{
			Log.e(TAG, e.getMessage());
		} 
		catch (BadPaddingException e)
		{
			Log.e(TAG, e.getMessage());
		}
		catch (ArithmeticException e)
		{
			Log.e(TAG, e.getMessage());
		}
		
		return lEncryptedStream;
	}
}
