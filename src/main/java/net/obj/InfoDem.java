package net.obj;

/**
 * Datos de una demanda de empleo (modulo de demanda).
 */
public class InfoDem extends InfoBase {

	private static final long serialVersionUID = 1L;

	private InfoConsentimentEURES consentimentEURES;

	/** La demanda existe: la consulta ha devuelto sus datos. */
	public boolean getExiste() {
		// Only map entries count; the EURES consent field alone does not make the demand exist.
		return !isEmpty();
	}

	public InfoConsentimentEURES getConsentimentEURES() {
		return consentimentEURES;
	}

	public void setConsentimentEURES(InfoConsentimentEURES consentimentEURES) {
		this.consentimentEURES = consentimentEURES;
	}
}
