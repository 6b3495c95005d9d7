/*
 * Holds the four Alipay credentials as strings: partner ID, seller account, and the RSA private
 * and public keys. PayOrder reads them through DRemberValue.aplipayinfo when it builds and signs
 * an order.
 */
package main.alipay;

public class Aplipayinfo {
	/**
	 * Each field starts as an empty string, so a default-constructed instance returns empty values
	 * until the setters or the four-argument constructor fill it.
	 */
	private String PARTNER="";
	private String SELLER="";
	/**
	 * Expected in the Base64 PKCS#8 form that SignUtils.sign decodes.
	 */
	private String RSA_PRIVATE="";
	private String RSA_PUBLIC="";

	public Aplipayinfo() {
		super();
	}

	public Aplipayinfo(String pARTNER, String sELLER, String rSA_PRIVATE,
			String rSA_PUBLIC) {
		super();
		PARTNER = pARTNER;
		SELLER = sELLER;
		RSA_PRIVATE = rSA_PRIVATE;
		RSA_PUBLIC = rSA_PUBLIC;
	}

	public String getPARTNER() {
		return PARTNER;
	}

	public String getRSA_PRIVATE() {
		return RSA_PRIVATE;
	}

	public String getRSA_PUBLIC() {
		return RSA_PUBLIC;
	}

	public String getSELLER() {
		return SELLER;
	}

	public void setPARTNER(String pARTNER) {
		PARTNER = pARTNER;
	}

	public void setRSA_PRIVATE(String rSA_PRIVATE) {
		RSA_PRIVATE = rSA_PRIVATE;
	}

	public void setRSA_PUBLIC(String rSA_PUBLIC) {
		RSA_PUBLIC = rSA_PUBLIC;
	}

	public void setSELLER(String sELLER) {
		SELLER = sELLER;
	}

	@Override
	public String toString() {
		return "Aplipayinfo [PARTNER=" + PARTNER + ", SELLER=" + SELLER
				+ ", RSA_PRIVATE=" + RSA_PRIVATE + ", RSA_PUBLIC=" + RSA_PUBLIC
				+ "]";
	}

}
