package net.zenremex.personaFisica;

import java.io.Serializable;

/**
 * The primary key class for the EJBPersonaFisica.
 *
 */

public class EJBPersonaFisicaPK implements Serializable {
/**
 * @param perCod
 *            código de la persona física
 */
public EJBPersonaFisicaPK(String perCod) {
	per_cod=perCod;
}
public String per_cod;


  public int hashCode()
   {
 	// per_cod must not be null, because hashCode and equals both dereference it. Two keys are
 	// equal exactly when their per_cod strings are equal.
 	return per_cod.hashCode();
    }

    public boolean equals(Object that)
    {
        if( !(that instanceof EJBPersonaFisicaPK) ) return false;
        EJBPersonaFisicaPK tmp = (EJBPersonaFisicaPK) that;
        return per_cod.equals( tmp.per_cod );

    }
}
