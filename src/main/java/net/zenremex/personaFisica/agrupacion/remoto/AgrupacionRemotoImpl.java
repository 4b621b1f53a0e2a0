/*
 * Forwards person-grouping operations (start, validate, cancel, unlock, query and modify) to a
 * remote service through InterfaceServicioComunicaciones, then folds the reply back into the
 * caller's InfoAgrupacionPFS or into an InfoList. Every operation first checks the connection flag
 * read once when the singleton is built. Five of the six also check SicasWatchDog for a named
 * service before they build an InfoComunicaciones request. A reply that carries errors is not
 * thrown: incorporarErrores copies its messages onto the result and the call returns normally. A
 * DatosException raised inside passes through unchanged, and any other exception becomes
 * DatosException "ERROR GENERAL REMOTO".
 */
package net.zenremex.personaFisica.agrupacion.remoto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.zenremex.clases.DatosException;
import net.zenremex.comunicaciones.InterfaceServicioComunicaciones;
import net.zenremex.comunicaciones.SicasWatchDog;
import net.zenremex.personaFisica.agrupacion.interfaces.AgrupacionRemoto;
import net.obj.InfoAgrupacionPFS;
import net.obj.InfoComunicaciones;
import net.obj.InfoDem;
import net.obj.InfoList;
import net.obj.InfoPfs;
import net.util.comunes.UtilesReglas;

import org.apache.log4j.Logger;

public class AgrupacionRemotoImpl implements AgrupacionRemoto {

	Logger myLog = Logger.getLogger(this.getClass());

	/**
	 * Set once in the constructor, so a later change of the underlying setting is not seen by the
	 * existing singleton. When it is false, every operation fails at its first step with "TUXEDO
	 * DESACTIVADO".
	 */
	private boolean tuxedoActivo = true;
	
	static AgrupacionRemotoImpl instancia =null;

	private AgrupacionRemotoImpl() {
		this.tuxedoActivo=UtilesReglas.conexionTuxedo();
	}
	
	/**
	 * Created lazily on the first call; the constructor is private, so this is the only way to get
	 * an instance.
	 */
	public static AgrupacionRemotoImpl getInstancia(){
		if(AgrupacionRemotoImpl.instancia == null) {
			AgrupacionRemotoImpl.instancia = new AgrupacionRemotoImpl();
		}
		return AgrupacionRemotoImpl.instancia;
	}
	

	@Override
	public InfoAgrupacionPFS inicioAgrupacion(InterfaceSesionUsuario isu,InfoAgrupacionPFS datos) throws DatosException {
		
		// Entry and exit logging prints the whole datos map, and the string is only built when
		// debug is enabled.
		if (myLog.isDebugEnabled()) {myLog.debug("inicioAgrupacion:" + datos);}
		
		//tratamiento de la nueva demanda introducida en la operacion
		
		InfoPfs infoPfsPri = null;
		InfoPfs infoPfsSec = null;
		InfoDem infoDem = null;
		
		try {
			if(!this.tuxedoActivo) {
				throw new DatosException("TUXEDO DESACTIVADO");
			}
			// A null or empty request is rejected before anything is sent.
			if (datos==null || datos.isEmpty()) {
				throw new DatosException("ERROR GENERAL DATOS");
			}
			infoPfsPri = datos.getPfsPrincipal();
			infoPfsSec = datos.getPfsSecundaria();
			// Both people must be present and non-empty, because their document type, number and
			// letter are the key fields of the request.
			if (infoPfsPri==null || infoPfsPri.isEmpty() || infoPfsSec==null || infoPfsSec.isEmpty() ) {
				throw new DatosException("ERROR GENERAL DATOS");
			}
			
			InterfaceServicioComunicaciones comunicaciones = new InterfaceServicioComunicaciones();
			InfoComunicaciones infoCom = null;
			InfoComunicaciones infoComIn=new InfoComunicaciones();
			
			// Principal fields go to the ..._PFP_AGRU keys and secondary fields to the
			// ..._PFS_AGRU keys. Each side's IND_NIV_00 indicator is sent as its grouping level.
			infoComIn.put("CAM_TIPO_DOC_NIF_PFP_AGRU", infoPfsPri.get("CAM_PFS_TIP_DOC"));
			infoComIn.put("CAM_NUM_DOC_NIF_PFP_AGRU", infoPfsPri.get("CAM_PFS_NUM_DOC"));
			infoComIn.put("CAM_LET_DOC_NIF_PFP_AGRU", infoPfsPri.get("CAM_PFS_LET_DOC"));
			infoComIn.put("CAM_TIPO_DOC_NIF_PFS_AGRU", infoPfsSec.get("CAM_PFS_TIP_DOC"));
			infoComIn.put("CAM_NUM_DOC_NIF_PFS_AGRU", infoPfsSec.get("CAM_PFS_NUM_DOC"));
			infoComIn.put("CAM_LET_DOC_NIF_PFS_AGRU", infoPfsSec.get("CAM_PFS_LET_DOC"));
			infoComIn.put("CAM_IND_NIVEL_AGRU_PFP", infoPfsPri.get("IND_NIV_00"));
			infoComIn.put("CAM_IND_NIVEL_AGRU_PFS", infoPfsSec.get("IND_NIV_00"));
			infoDem = datos.getDemandaPrincipal();
			// The demand is merged after the fixed keys, so a demand key with the same name
			// replaces the value put above.
			if(infoDem!=null && !infoDem.isEmpty()) {
				infoComIn.putAll(infoDem);
			}

			//llamada al helper del paquete Comunicaciones
			infoCom = comunicaciones.agrupa(isu,infoComIn);
			
			// When the reply has errors, its data is not merged. The errors are attached to datos
			// and datos is returned normally, so callers must inspect its errors rather than
			// expect an exception.
			if(infoCom.getErrores() != null  && infoCom.getErrores().size()>0) {
				this.incorporarErrores(datos, infoCom.getErrores());	
			}else {	
				// On success, the reply's AGR_AGRUPACION_PF map is merged into datos and
				// overwrites any keys it shares with the request.
				datos.putAll((Map)infoCom.get("AGR_AGRUPACION_PF"));		
			}
				
		} catch (DatosException de) {
			throw de;
		} catch (Exception e) {
			throw new DatosException("ERROR GENERAL REMOTO");
		}
		
		if (myLog.isDebugEnabled()) {myLog.debug("FIN inicioAgrupacion:" + datos);}
				
		return datos;
		
	}

	@Override
	public InfoAgrupacionPFS validacionAgrupacion(InterfaceSesionUsuario isu,InfoAgrupacionPFS datos) throws DatosException {
		
		if (myLog.isDebugEnabled()) {myLog.debug("validacionAgrupacion:" + datos);}
		
		InfoPfs infoPfsPri = null;	
		InfoPfs infoPfsSec = null;
				
		try {

			if(!this.tuxedoActivo) {
				throw new DatosException("TUXEDO DESACTIVADO");
			}
			// The watchdog check comes before input validation, so an unavailable service is
			// reported even when datos is null or empty.
			if (!SicasWatchDog.servicioDisponible("NAGVAPSK")) {
				throw new DatosException("NO HAY CONEXION CON TUXEDO");
			}
			
			if (datos==null || datos.isEmpty()) {
				throw new DatosException("ERROR GENERAL DATOS");
			}
			
			infoPfsPri = datos.getPfsPrincipal();
			infoPfsSec = datos.getPfsSecundaria();
			if (infoPfsPri==null || infoPfsPri.isEmpty() || infoPfsSec==null || infoPfsSec.isEmpty() ) {
				throw new DatosException("ERROR GENERAL DATOS");
			}			
			InterfaceServicioComunicaciones comunicaciones = new InterfaceServicioComunicaciones();
			InfoComunicaciones infoCom = null;
			InfoComunicaciones infoComIn=new InfoComunicaciones();
			
			// Only each person's document triple is sent; the level indicators and the demand used
			// when starting a grouping are not part of this request.
			infoComIn.put("CAM_TIPO_DOC_NIF_PFP_AGRU", infoPfsPri.get("CAM_PFS_TIP_DOC"));//TipoDocumento originario
			infoComIn.put("CAM_NUM_DOC_NIF_PFP_AGRU", infoPfsPri.get("CAM_PFS_NUM_DOC"));
			infoComIn.put("CAM_LET_DOC_NIF_PFP_AGRU", infoPfsPri.get("CAM_PFS_LET_DOC"));
			infoComIn.put("CAM_TIPO_DOC_NIF_PFS_AGRU", infoPfsSec.get("CAM_PFS_TIP_DOC"));
			infoComIn.put("CAM_NUM_DOC_NIF_PFS_AGRU", infoPfsSec.get("CAM_PFS_NUM_DOC"));
			infoComIn.put("CAM_LET_DOC_NIF_PFS_AGRU", infoPfsSec.get("CAM_PFS_LET_DOC"));

			//llamada al helper del paquete Comunicaciones
			infoCom = comunicaciones.validaAgrupacion(isu,infoComIn);
			
			if(infoCom.getErrores() != null  && infoCom.getErrores().size()>0) {
				this.incorporarErrores(datos, infoCom.getErrores());				
			}else {	
				datos.putAll((Map) infoCom.get("AGR_AGRUPACION_PF"));
			}
			
		} catch (DatosException de) {
			throw de;
		} catch (Exception e) {
			throw new DatosException("ERROR GENERAL REMOTO");
		}
		
		if (myLog.isDebugEnabled()) {myLog.debug("FIN validacionAgrupacion:" + datos);}
		
		return datos;
	}

	@Override
	public InfoAgrupacionPFS anulacionAgrupacion(InterfaceSesionUsuario isu,
			InfoAgrupacionPFS datos) throws DatosException {

		if (myLog.isDebugEnabled()) {myLog.debug("anulacionAgrupacion:" + datos);}
		
		try {

			if(!this.tuxedoActivo) {
				throw new DatosException("TUXEDO DESACTIVADO");
			}
			if (!SicasWatchDog.servicioDisponible("NAGANUSX")) {
				throw new DatosException("NO HAY CONEXION CON TUXEDO");
			}
			
			InterfaceServicioComunicaciones comunicaciones = new InterfaceServicioComunicaciones();
			InfoComunicaciones infoCom = null;
			InfoComunicaciones infoComIn = new InfoComunicaciones();
			// The whole grouping map is copied into the request, so the request carries exactly
			// the keys present in datos.
			infoComIn.putAll(datos);

			//llamada al helper del paquete Comunicaciones
			infoCom = comunicaciones.anulaAgrupacionPFS(isu, infoComIn);
			
			if(infoCom.getErrores() != null  && infoCom.getErrores().size()>0) {
				this.incorporarErrores(datos, infoCom.getErrores());
			}else {				
				
				datos.putAll((Map) infoCom.get("AGR_AGRUPACION_PF"));
			}
			
		} catch (DatosException de) {
			throw de;
		} catch (Exception e) {
			throw new DatosException("ERROR GENERAL REMOTO");
		}
		
		if (myLog.isDebugEnabled()) {myLog.debug("FIN anulacionAgrupacion:" + datos);}
		
		return datos;
	 }

	@Override
	public InfoAgrupacionPFS desbloqueoAgrupacion(InterfaceSesionUsuario isu,InfoAgrupacionPFS datos) throws DatosException {
		
		if (myLog.isDebugEnabled()) {myLog.debug("desbloqueoAgrupacion:" + datos);}
		
		try {

			if(!this.tuxedoActivo) {
				throw new DatosException("TUXEDO DESACTIVADO");
			}
			if (!SicasWatchDog.servicioDisponible("NAGDBLSX")) {
				throw new DatosException("NO HAY CONEXION CON TUXEDO");
			}
			
			InterfaceServicioComunicaciones comunicaciones = new InterfaceServicioComunicaciones();
			InfoComunicaciones infoCom = null;
			InfoComunicaciones infoComIn = new InfoComunicaciones();
			// The request body is again a full copy of datos.
			infoComIn.putAll(datos);

			//llamada al helper del paquete Comunicaciones
			infoCom = comunicaciones.desbloqueaAgrupacionPFS(isu,infoComIn);
			
			if(infoCom.getErrores() != null  && infoCom.getErrores().size()>0) {
				this.incorporarErrores(datos, infoCom.getErrores());
			}else {				
				datos.putAll((Map) infoCom.get("AGR_AGRUPACION_PF"));
			}
			
		} catch (DatosException de) {
			throw de;
		} catch (Exception e) {
			throw new DatosException("ERROR GENERAL REMOTO");
		}
		
		
		if (myLog.isDebugEnabled()) {myLog.debug("FIN desbloqueoAgrupacion:" + datos);}
		
		return datos;
	}

	@Override
	public InfoList consultaAgrupacion(InterfaceSesionUsuario isu, InfoAgrupacionPFS datos) throws DatosException {
		
		if (myLog.isDebugEnabled()) {myLog.debug("consultaAgrupacion:" + datos);}
		
		InfoList salida = new InfoList();

		try {

			if(!this.tuxedoActivo) {
				throw new DatosException("TUXEDO DESACTIVADO");
			}
			if (!SicasWatchDog.servicioDisponible("NAGCONSK")) {
				throw new DatosException("NO HAY CONEXION CON TUXEDO");
			}
			
			InterfaceServicioComunicaciones comunicaciones = new InterfaceServicioComunicaciones();
			InfoComunicaciones infoCom = null;
			InfoComunicaciones infoComIn=new InfoComunicaciones();
			InfoComunicaciones infoDatosCons = new InfoComunicaciones();
			
			infoDatosCons.putAll(datos);
			
			// The query criteria are a copy of datos nested under AGR_DATOS_CONSULTA, instead of
			// being flattened into the request as in the other operations.
			infoComIn.put("AGR_DATOS_CONSULTA", infoDatosCons);

			//llamada al helper del paquete Comunicaciones
			infoCom = comunicaciones.consultaAgrupacionPFS(isu,infoComIn);
			
			//resultado del programa de consulta
			if(infoCom.getErrores() != null  && infoCom.getErrores().size()>0) {
				// This overload returns a new InfoList, so its result must be reassigned to salida
				// for the errors to reach the caller. No exception is thrown here.
				salida = this.incorporarErrores(salida, infoCom.getErrores());
			}else {	
				List lstAgru=new ArrayList();
				InfoAgrupacionPFS iAgruTemp=new InfoAgrupacionPFS();
				// The list is read again on each test of the loop. When AGR_AGRUPF_CONSULTADAS is
				// missing, the loop runs zero times and an empty list is returned. For example,
				// two maps in the reply give two InfoAgrupacionPFS entries.
				for (int i=0;(List) infoCom.get("AGR_AGRUPF_CONSULTADAS")!=null && i<((List) infoCom.get("AGR_AGRUPF_CONSULTADAS")).size();i++) {
					
					// Each entry starts as a clone of an empty template, so every result is a
					// separate InfoAgrupacionPFS filled from a single reply map.
					InfoAgrupacionPFS iAgru=(InfoAgrupacionPFS) iAgruTemp.clone();
					iAgru.putAll((Map) ((List) (infoCom.get("AGR_AGRUPF_CONSULTADAS"))).get(i)); 
					lstAgru.add(iAgru);				
				}
				
				salida.setLista(lstAgru);
				
			}
			
		} catch (DatosException de) {
			throw de;
		} catch (Exception e) {
			throw new DatosException("ERROR GENERAL REMOTO");
		}
		
		if (myLog.isDebugEnabled()) {myLog.debug("FIN consultaAgrupacion:" + datos);}
		
		return salida;
		

	}

	@Override
	public InfoAgrupacionPFS modificacionAgrupacion(InterfaceSesionUsuario isu, InfoAgrupacionPFS datos) throws DatosException {

		if (myLog.isDebugEnabled()) {myLog.debug("modificacionAgrupacion:" + datos);}
		
		try {

			if(!this.tuxedoActivo) {
				throw new DatosException("TUXEDO DESACTIVADO");
			}
			if (!SicasWatchDog.servicioDisponible("NAGDBLSX")) {
				throw new DatosException("NO HAY CONEXION CON TUXEDO");
			}
			
			InterfaceServicioComunicaciones comunicaciones = new InterfaceServicioComunicaciones();
			InfoComunicaciones infoCom = null;
			InfoComunicaciones infoComIn = new InfoComunicaciones();
			
			// As in cancel and unlock, the full datos map forms the request.
			infoComIn.putAll(datos);
			
			//llamada al helper del paquete Comunicaciones
			infoCom = comunicaciones.modificaAgrupacionPF(isu, infoComIn);
			
			if(infoCom.getErrores() != null  && infoCom.getErrores().size()>0) {
				this.incorporarErrores(datos, infoCom.getErrores());
			}else {				

				datos.putAll((Map) infoCom.get("AGR_AGRUPACION_PF"));
			}
			
		} catch (DatosException de) {
			throw de;
		} catch (Exception e) {
			throw new DatosException("ERROR GENERAL REMOTO");
		}
		
		
		if (myLog.isDebugEnabled()) {myLog.debug("FIN modificacionAgrupacion:" + datos);}
		
		return datos;

	}
	
	@SuppressWarnings("rawtypes")
	protected void incorporarErrores(InfoAgrupacionPFS destino, List errores) {
		List erroresSalida = new ArrayList();
		String error;
		
		for (int i = 0; i < errores.size(); i++) {
			error = (String) errores.get(i);								
    		erroresSalida.add(error);
		}		

		if (!erroresSalida.isEmpty()) {
			destino.setErrores(erroresSalida);
		}
	}

	@SuppressWarnings("rawtypes")
	protected InfoList incorporarErrores(InfoList destino, List errores) {
		InfoList salida = new InfoList();
		String error;

		salida.setLista(destino.getLista());
		for (int i = 0; i < errores.size(); i++) {
			error = (String) errores.get(i);
    		salida.addError(error);
		}
		
		return salida;

	}

}
