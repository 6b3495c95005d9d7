/*
 * Produces a Base64 SHA1-with-RSA signature of a string's UTF-8 bytes, using a Base64-encoded
 * PKCS#8 RSA private key.
 */
package main.alipay;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignUtils {
	
	private static final String ALGORITHM = "RSA";

	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	private static final String DEFAULT_CHARSET = "UTF-8";

	public static String sign(String aturi,String privatekey) {
		try {
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
					Base64.decode(privatekey));
			// The key factory is requested from the "BC" provider, so that provider must be
			// registered at runtime.
			KeyFactory keyf = KeyFactory.getInstance(ALGORITHM, "BC");
			PrivateKey priKey = keyf.generatePrivate(priPKCS8);

			java.security.Signature signature = java.security.Signature
					.getInstance(SIGN_ALGORITHMS);

			signature.initSign(priKey);
			signature.update(aturi.getBytes(DEFAULT_CHARSET));

			byte[] signed = signature.sign();

			return Base64.encode(signed);
		} catch (Exception e) {
			// Any failure, such as bad Base64, a wrong key format or a missing provider, is
			// printed and the method returns null.
			e.printStackTrace();
		}

		return null;
	}

}
