package net.zenremex.personaFisica;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * A Home interface for the EJBFachadaPersonaFisica bean.
 */
  
public interface  EJBFachadaPersonaFisicaHome
          extends EJBHome 
{
          /**
		    * Crea una instancia que da acceso a los metodos remotos
		    */
          public EJBFachadaPersonaFisica create()
		     throws CreateException, RemoteException;
}
