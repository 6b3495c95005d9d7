/*
 * Checks LSign.GetSign against an MD5 computed here. Pairs with an empty name or value, or with no
 * =, are dropped; the rest are sorted and joined with &, the key pair comes last, and the result
 * is 32 uppercase hex digits.
 */
package main.box.logical;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class LSignTest {

	private static String md5Upper(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		// %032X pads the number with zeros to 32 digits.
		return String.format("%032X", new BigInteger(1, d));
	}

	@Test
	public void signsSortedValidPairsWithTheKeyLast() throws Exception {
		List<String> list = new ArrayList<String>(Arrays.asList("type=buy", "imei=123", "empty=", "=x", "count=5"));
		String sign = LSign.GetSign(list, "FlowersKey", "k");
		assertEquals(md5Upper("count=5&imei=123&type=buy&FlowersKey=k"), sign);
	}

	@Test
	public void withNoValidPairOnlyTheKeyIsSigned() throws Exception {
		List<String> list = new ArrayList<String>(Arrays.asList("a=", "b"));
		assertEquals(md5Upper("FlowersKey=k"), LSign.GetSign(list, "FlowersKey", "k"));
	}
}
