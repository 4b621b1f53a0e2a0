// Stand-in: interfaz remota de la fachada del modulo de Demanda (metodos que llama el modulo PFS).
package net.zenremex.demanda;

import java.rmi.RemoteException;
import java.util.Map;

import javax.ejb.EJBObject;

import local.seguridad.InterfaceSesionUsuario;
import net.obj.InfoAgrupacionPFS;
import net.obj.InfoComunicaciones;
import net.obj.InfoConsentimentEURES;
import net.obj.InfoDem;
import net.obj.InfoItinServer;
import net.obj.InfoList;
import net.util.SicasException;
import net.zenremex.clases.DatosException;

public interface EJBFachadaDemanda extends EJBObject {

	Boolean estaInscritaCA(String tipDoc, String numDoc, String letDoc, InterfaceSesionUsuario isu, String modulo,
			String proceso) throws DatosException, RemoteException;

	InfoDem consultarProSiPers(String tipDoc, String numDoc, String letDoc, InterfaceSesionUsuario isu, String modulo,
			String proceso) throws DatosException, RemoteException;

	InfoDem consultarLocal(String tipDoc, String numDoc, String letDoc, InterfaceSesionUsuario isu, String modulo,
			String proceso) throws DatosException, RemoteException;

	void insertarOActualizarColectivo(InfoDem infoDem, InterfaceSesionUsuario isu, String codColectivo,
			String fechaInicio) throws DatosException, RemoteException;

	void historizarColectivo(InfoDem infoDem, InterfaceSesionUsuario isu, String codColectivo)
			throws DatosException, RemoteException;

	boolean tieneColectivoEspecial(String tipDoc, String numDoc, String letDoc, InterfaceSesionUsuario isu,
			String codColectivo) throws DatosException, RemoteException, SicasException;

	InfoList consultarItineraris(InterfaceSesionUsuario isu, boolean historicos, InfoItinServer info)
			throws DatosException, RemoteException;

	InfoDem consultarDemandaCompletaRemoto(String tipDoc, String numDoc, String letDoc, InterfaceSesionUsuario isu,
			String modulo, String proceso) throws DatosException, RemoteException;

	boolean existeLocal(String tipDoc, String numDoc, String letDoc, InterfaceSesionUsuario isu, String modulo,
			String proceso) throws DatosException, RemoteException;

	Map consultarIndicadoresSispe(InfoComunicaciones datos, InterfaceSesionUsuario isu)
			throws DatosException, RemoteException;

	InfoAgrupacionPFS agrupacionObtenerDemandaPrevalenciaLocal(InterfaceSesionUsuario isu, InfoAgrupacionPFS datos)
			throws DatosException, RemoteException;

	InfoAgrupacionPFS agrupacionAltaFusionDemLocal(InterfaceSesionUsuario isu, InfoAgrupacionPFS datos)
			throws DatosException, RemoteException;

	InfoDem modificar(InfoDem infoDem, Boolean sincronizar, InterfaceSesionUsuario isu)
			throws DatosException, RemoteException;

	InfoAgrupacionPFS agrupacionAltaFusionDemRemoto(InterfaceSesionUsuario isu, InfoAgrupacionPFS datos)
			throws DatosException, RemoteException;

	InfoConsentimentEURES consultarConsentimentEURES(InterfaceSesionUsuario isu, String tipDoc, String numDoc,
			String letDoc) throws DatosException, RemoteException, SicasException;

	InfoDem consultarDemBasica(String tipDoc, String numDoc, String letDoc, InterfaceSesionUsuario isu, String modulo,
			String proceso) throws DatosException, RemoteException;

	InfoDem gestioConsentimentEURES(InterfaceSesionUsuario isu, InfoDem infoDem) throws DatosException, RemoteException;
}
