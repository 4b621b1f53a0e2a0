package net.zenremex.personaFisica;
import java.sql.Connection;
import java.util.List;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;

import local.seguridad.InterfaceSesionUsuario;
import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.comunicaciones.InterfaceServicioComunicaciones;
import net.zenremex.comunicaciones.SicasWatchDog;
import net.zenremex.personaFisica.local.PersonaFisicaConsultas;
import net.zenremex.personaFisica.util.UtilidadesDatos;
import net.obj.InfoComunicaciones;
import net.obj.InfoPfs;
import net.obj.UtilesInfo;
import net.util.comunes.UtilesReglas;
import org.apache.log4j.Logger;

public class EJBFachadaPersonaFisicaEJB implements SessionBean {
  Logger myLog = Logger.getLogger(this.getClass());
  
  private InfoPfs borradoDomicilioRemoto(InterfaceSesionUsuario isu, InfoPfs datos)throws DatosException {
		if (myLog.isDebugEnabled()) myLog.debug("NOS DISPONEMOS A EJECUTAR EL BORRADO DEL DOMICILIO EN REMOTO");
		PersonaFisicaEntidad pfs=null;
		InfoPfs resultado = new InfoPfs();
		resultado.setInterfaceTV(isu);
		boolean hayCambiosSispe=true;
		boolean estaDesactivaPfs=true;
		boolean conexionActiva=false;
		UtilidadesDatos util = UtilidadesDatos.getInstancia();
		Connection con = null;
		try{
			String indicador = (String)datos.get("IND_NIV_01");
			datos.put("IND_NIV_00",indicador);

			if(datos.getProcedencia().equals("PROCEDENCIA_CCAA") &&  !existeCambioIdentificador(datos)){
				if(pfs==null){
					con=util.getConnectionTX(isu);
 					pfs=obtienePersona(con,(String)datos.get("CAM_PFS_TIP_DOC"), 
				 		(String)datos.get("CAM_PFS_NUM_DOC"),(String)datos.get("CAM_PFS_LET_DOC"));
				}
				hayCambiosSispe=pfs.compruebaCambiosDatosSispe(isu, datos);
			    estaDesactivaPfs=pfs.compruebaDesactivacion();
			 }
        	conexionActiva = UtilesReglas.conexionTuxedo();
        	if (conexionActiva && hayCambiosSispe && !estaDesactivaPfs ){
        		//VERIFICACION TUXEDO ACTIVO
				if (!SicasWatchDog.servicioDisponible("NPFMODSX")) throw new DatosException("NO HAY CONEXION CON TUXEDO");
				InterfaceServicioComunicaciones comunicaciones = new InterfaceServicioComunicaciones();
				InfoComunicaciones infoCom = new InfoComunicaciones();
				InfoPfs infoPfsLocalDatosComunes = pfs.getDatosComunes(isu);
				borradoDatosDomicilioNotificacion(infoPfsLocalDatosComunes);
				infoCom.putAll(infoPfsLocalDatosComunes);
				datos.put("IND_NIV_01",String.valueOf(Integer.parseInt(indicador)+1));
				infoCom.put("IND_NIV_01",String.valueOf(Integer.parseInt(indicador)+1));
				if (myLog.isDebugEnabled()) myLog.debug("DATOS borrado: " + infoCom);
				infoCom = comunicaciones.modificaPersonaFisica(isu,infoCom);
				if(infoCom.getErrores().size()>0){
					if (myLog.isDebugEnabled()) myLog.debug("SE HAN PRODUCIDO ERRORES COMUNICACIONES " + infoCom.getErrores());
					resultado.setErrores(infoCom.getErrores());
				}else{
					if (myLog.isDebugEnabled()) myLog.debug("Recuperamos los datos provenientes de remoto");
					resultado.putAll(infoCom);
				}		
		     }else {
				resultado.putAll(datos);
				if (!conexionActiva) resultado.addError("TUXEDO DESACTIVADO");
				if (estaDesactivaPfs) resultado.addError("ERROR AL MODIFICAR PFS SOLO REMOTO");
			 }
		} catch (DatosException de) { throw tratarDatosException(datos, de);
		} catch (Exception e) {throw tratarException(datos, e);
		} finally {util.closeConnection(con,isu);
		}
		return resultado;				
	}
  
  private void borradoDatosDomicilioNotificacion(InfoPfs oInfoPfs ){
  	oInfoPfs.put("CAM_PFS_PAI_NOT", null);
	oInfoPfs.put("CAM_PFS_FEC_CAD_DOM_NOT", null);
	oInfoPfs.put("CAM_PFS_TIP_VIA_NOT", null);
	oInfoPfs.put("CAM_PFS_NOM_VIA_NOT", null);
	oInfoPfs.put("CAM_PFS_NUM_VIA_NOT", null);
	oInfoPfs.put("CAM_PFS_BIS_DUP_NOT", null);
	oInfoPfs.put("CAM_PFS_ESC_NOT", null);
	oInfoPfs.put("CAM_PFS_PIS_NOT", null);
	oInfoPfs.put("CAM_PFS_LET_NUM_PUE_NOT", null);
	oInfoPfs.put("CAM_PFS_PRO_NOT", null);
	oInfoPfs.put("CAM_PFS_ISL_NOT", null);
	oInfoPfs.put("CAM_PFS_MUN_NOT", null);
	oInfoPfs.put("CAM_PFS_LOC_NOT", null);
	oInfoPfs.put("CAM_PFS_ENT_SNG_NOT", null);
	oInfoPfs.put("CAM_PFS_ENT_SUP_NOT", null);
	oInfoPfs.put("CAM_PFS_CPS_NOT", null);
	oInfoPfs.put("CAM_PFS_AP_CORREOS", null);
	oInfoPfs.put("CAM_PFS_CP_APD_NOT", null);
	oInfoPfs.put("CAM_PFS_MUN_APD_NOT", null);
	oInfoPfs.put("CAM_PFS_DOM_NOT_EXT_1", null);
	oInfoPfs.put("CAM_PFS_DOM_NOT_EXT_2", null);
	oInfoPfs.put("CAM_PFS_CPS_NOT_EXT", null);
	oInfoPfs.put("CAM_PFS_FEC_ACT_DOM_NOT", null);
  }
  
  private InfoPfs activaRemoto(InterfaceSesionUsuario isu, InfoPfs datos)
		throws DatosException {
		if (myLog.isDebugEnabled()) myLog.debug("NOS DISPONEMOS A EJECUTAR LA ACTIVACION EN REMOTO");
		InfoPfs resultado = new InfoPfs();
		resultado.setInterfaceTV(isu);
		try{
			String indicador = (String)datos.get("IND_NIV_01");
	        datos.put("IND_NIV_00","000000000000");
	        if (UtilesReglas.conexionTuxedo()){
				//VERIFICACION TUXEDO ACTIVO        		
				if (!SicasWatchDog.servicioDisponible("NPFACTIX")) throw new DatosException("NO HAY CONEXION CON TUXEDO");
				InterfaceServicioComunicaciones comunicaciones = new InterfaceServicioComunicaciones();
				InfoComunicaciones infoCom = new InfoComunicaciones();
				infoCom.putAll(datos);
				datos.put("IND_NIV_01",String.valueOf(Integer.parseInt(indicador)+1));
				infoCom.put("IND_NIV_01",String.valueOf(Integer.parseInt(indicador)+1));
				infoCom = comunicaciones.activaPersonaFisica(isu,infoCom);
				if(infoCom.getErrores().size()>0){
					if (myLog.isDebugEnabled()) myLog.debug("SE HAN PRODUCIDO ERRORES COMUNIACIONES " + infoCom.getErrores());
					resultado.setErrores(infoCom.getErrores());
				}else{
					if (myLog.isDebugEnabled()) myLog.debug("Recuperamos los datos provenientes de remoto");
					resultado.putAll(infoCom);
					String tipoNuevo = (String)resultado.get("TIPO_DOCUMENTO_IDENTIDAD_NUEVO");
					String docNuevo = (String)resultado.get("NUMERO_DOCUMENTO_IDENTIDAD_NUEVO");
					String letraNuevo = (String)resultado.get("LETRA_DOCUMENTO_IDENTIDAD_NUEVO");
					if(tipoNuevo!=null && docNuevo !=null && letraNuevo !=null){
						String tipo = "";
						String doc = "";
						String letra = "";
						String tipoDatos = (String)datos.get("TIPO_DOCUMENTO_IDENTIDAD_NUEVO");
						String docDatos = (String)datos.get("NUMERO_DOCUMENTO_IDENTIDAD_NUEVO");
						String letraDatos = (String)datos.get("LETRA_DOCUMENTO_IDENTIDAD_NUEVO");
						if(tipoDatos == null || docDatos ==null || letraDatos==null){
							tipo = (String)resultado.get("CAM_PFS_TIP_DOC");
							doc = (String)resultado.get("CAM_PFS_NUM_DOC");
							letra = (String)resultado.get("CAM_PFS_LET_DOC");
						}else{
							tipo = (String)datos.get("CAM_PFS_TIP_DOC_ANT");
							doc = (String)datos.get("CAM_PFS_NUM_DOC_ANT");
							letra = (String)datos.get("CAM_PFS_LET_DOC_ANT");
						}
						resultado.put("CAM_PFS_TIP_DOC",tipoNuevo);
						resultado.put("CAM_PFS_NUM_DOC",docNuevo);
						resultado.put("CAM_PFS_LET_DOC",letraNuevo);
						resultado.put("CAM_PFS_TIP_DOC_ANT",tipo);
						resultado.put("CAM_PFS_NUM_DOC_ANT",doc);
						resultado.put("CAM_PFS_LET_DOC_ANT",letra);
						resultado.put("CAM_PFS_TIP_DOC_NUE",tipoNuevo);
						resultado.put("CAM_PFS_NUM_DOC_NUE",docNuevo);
						resultado.put("CAM_PFS_LET_DOC_NUE",letraNuevo);
						Fecha fec = new Fecha();
						resultado.put("CAM_PFS_FEC_ULT_MOD", fec.fechaAString());
					}
				}
			}else {
				resultado.putAll(datos);
				resultado.addError("TUXEDO DESACTIVADO");
			}
		} catch (DatosException de) { throw tratarDatosException(datos, de);
		} catch (Exception e) {throw tratarException(datos, e);
		}
		return resultado;
	}
  
  private InfoPfs desactivaRemoto(InterfaceSesionUsuario isu, InfoPfs datos)
		throws DatosException {
		if (myLog.isDebugEnabled()) myLog.debug("NOS DISPONEMOS A EJECUTAR LA DESACTIVACION EN REMOTO");
		InfoPfs resultado = new InfoPfs();
		resultado.setInterfaceTV(isu);
		try{
			String indicador = (String)datos.get("IND_NIV_01");
			datos.put("IND_NIV_00",indicador);
			if (UtilesReglas.conexionTuxedo()){
				//VERIFICACION TUXEDO ACTIVO        		
				if (!SicasWatchDog.servicioDisponible("NPFACTIX")) throw new DatosException("NO HAY CONEXION CON TUXEDO");
				InterfaceServicioComunicaciones comunicaciones = new InterfaceServicioComunicaciones();
				InfoComunicaciones infoCom = new InfoComunicaciones();
				infoCom.putAll(datos);
				infoCom = comunicaciones.desactivaPersonaFisica(isu,infoCom);
				if(infoCom.getErrores().size()>0){
					if (myLog.isDebugEnabled()) myLog.debug("SE HAN PRODUCIDO ERRORES COMUNIACIONES " + infoCom.getErrores());
					resultado.setErrores(infoCom.getErrores());
				}else{
					if (myLog.isDebugEnabled()) myLog.debug("Recuperamos los datos provenientes de remoto");
					resultado.putAll(datos);
				}		
			}else {
				resultado.putAll(datos);
				resultado.addError("TUXEDO DESACTIVADO");
			}
		}
		catch (DatosException de) { throw tratarDatosException(datos, de);}
		catch (Exception e) {throw tratarException(datos, e);}
		return resultado;
	}

  private InfoPfs borraRemoto(InterfaceSesionUsuario isu, InfoPfs datos) throws DatosException {
		if (myLog.isDebugEnabled()) myLog.debug("NOS DISPONEMOS A EJECUTAR EL BORRADO EN REMOTO");
		InfoPfs resultado = new InfoPfs();
		resultado.setInterfaceTV(isu);
		try{				
			String indicador = (String)datos.get("IND_NIV_01");
			datos.put("IND_NIV_00",indicador);
			if (UtilesReglas.conexionTuxedo()) {
				//VERIFICACION TUXEDO ACTIVO
				if (!SicasWatchDog.servicioDisponible("NPFBAJAX")) throw new DatosException("NO HAY CONEXION CON TUXEDO");
				InterfaceServicioComunicaciones comunicaciones = new InterfaceServicioComunicaciones();
				InfoComunicaciones infoCom = new InfoComunicaciones();
				infoCom.putAll(datos);
				datos.put("IND_NIV_01",String.valueOf(Integer.parseInt(indicador)+1));
				infoCom.put("IND_NIV_01",String.valueOf(Integer.parseInt(indicador)+1));
				infoCom = comunicaciones.borraPersonaFisica(isu,infoCom);
				if(infoCom.getErrores().size()>0){
					if (myLog.isDebugEnabled()) myLog.debug("SE HAN PRODUCIDO ERRORES COMUNIACIONES " + infoCom.getErrores());
					resultado.setErrores(infoCom.getErrores());
				}else{
					if (myLog.isDebugEnabled()) myLog.debug("Recuperamos los datos provenientes de remoto");
					resultado.putAll(datos);
				}				
			} else {
				resultado.putAll(datos);
				resultado.addError("TUXEDO DESACTIVADO");
			}
		} catch (DatosException de) { throw tratarDatosException(datos, de);
		} catch (Exception e) {throw tratarException(datos, e);
		}
		return resultado;
	}
  
  private boolean existeCambioIdentificador(InfoPfs datos){
	if (datos.get("TIPO_DOCUMENTO_IDENTIDAD_NUEVO") != null  &&
	    datos.get("NUMERO_DOCUMENTO_IDENTIDAD_NUEVO") != null &&
	    datos.get("LETRA_DOCUMENTO_IDENTIDAD_NUEVO") != null) return true;
	else return false;
  }
  
  public InfoComunicaciones obtenIndicadoresNivelSispe (InterfaceSesionUsuario isu, InfoComunicaciones datos){
  	PersonaFisicaEntidad pfs=null;
	InfoComunicaciones solucion = new InfoComunicaciones();
	try{
		pfs = obtienePersona((String)datos.get("CAM_PFS_TIP_DOC"), 
				(String)datos.get("CAM_PFS_NUM_DOC"),(String)datos.get("CAM_PFS_LET_DOC"), isu);
		InfoPfs datosDevueltos = pfs.getDatosComunes(isu);
		solucion.put("CAM_PFS_TIP_DOC",datosDevueltos.get("CAM_PFS_TIP_DOC"));
		solucion.put("CAM_PFS_NUM_DOC",datosDevueltos.get("CAM_PFS_NUM_DOC"));
		solucion.put("CAM_PFS_LET_DOC",datosDevueltos.get("CAM_PFS_LET_DOC"));
		solucion.put("CAM_PFS_COD",datosDevueltos.get("CAM_PFS_COD"));
		solucion.put("IND_NIV_01",datosDevueltos.get("IND_NIV_01"));
		if (myLog.isDebugEnabled()) myLog.debug("LA PFS QUE SE RETORNA A COMUNICACIONES:\n ");
		UtilesInfo.mostrar(solucion);
		
	}catch (FinderException fe){return tratarFinderExceptionComunicaciones(datos, fe);
    }catch (DatosException de){return tratarDatosExceptionComunicaciones(datos, de);
	}catch (Exception e){return tratarExceptionComunicaciones(datos, e);}
	return solucion;		
  }
  
  public InfoComunicaciones obtenDatosSispe (InterfaceSesionUsuario isu, InfoComunicaciones datos){
	PersonaFisicaEntidad pfs=null;
	InfoComunicaciones solucion = new InfoComunicaciones();
	try{
		pfs = obtienePersona((String)datos.get("CAM_PFS_TIP_DOC"), 
				(String)datos.get("CAM_PFS_NUM_DOC"),(String)datos.get("CAM_PFS_LET_DOC"), isu);
		InfoPfs datosDevueltos = pfs.getDatosComunes(isu);
		solucion.putAll(datosDevueltos);
		if (myLog.isDebugEnabled()) myLog.debug("LA PFS QUE SE RETORNA A COMUNICACIONES:\n ");
		UtilesInfo.mostrar(solucion);
	}catch (FinderException fe){return tratarFinderExceptionComunicaciones(datos, fe);
	}catch (DatosException de){return tratarDatosExceptionComunicaciones(datos, de);
	}catch (Exception e){return tratarExceptionComunicaciones(datos, e);}
	return solucion;
  }
  
  public InfoComunicaciones nivelaPersonaFisicaInBound(InterfaceSesionUsuario isu, InfoComunicaciones datos){
  	PersonaFisicaEntidad pfs=null;
  	InfoComunicaciones solucion = new InfoComunicaciones();
	try{
		PersonaFisicaConsultas consulta=new PersonaFisicaConsultas(isu);
		String clave = consulta.existePerCod((String)datos.get("CAM_PFS_TIP_DOC"), 
				(String)datos.get("CAM_PFS_NUM_DOC"),(String)datos.get("CAM_PFS_LET_DOC"));
		if(clave!=null && !clave.equalsIgnoreCase("-1")){
			pfs = obtienePersona((String)datos.get("CAM_PFS_TIP_DOC"), 
					(String)datos.get("CAM_PFS_NUM_DOC"),(String)datos.get("CAM_PFS_LET_DOC"), isu);
			InfoPfs datosPfs = new InfoPfs();
			datosPfs.put("CAM_PFS_COD", clave);
			datosPfs.putAll(datos);
			datosPfs.setCondicionesEspeciales((List)datos.get("AGR_PFS_COL_PRO"));
			pfs.modificaPfsInBound(isu,datosPfs,false);
			InfoPfs resultado =pfs.getDatosComunes(isu);	
			solucion.putAll(resultado);
			if (myLog.isDebugEnabled()) myLog.debug("LA PFS QUE SE RETORNA A COMUNICACIONES:\n ");
			UtilesInfo.mostrar(solucion);
		}else{
			solucion.addError("NO_EXISTE_PFS");
		}
	}catch (DatosException de){return tratarDatosExceptionComunicaciones(datos, de);
	}catch (Exception e){return tratarExceptionComunicaciones(datos, e);}
	return solucion;
  }
  
  public InfoComunicaciones modificaPersonaFisicaInBoundAsincrono(InterfaceSesionUsuario isu, InfoComunicaciones datos) {
		return modificaPersonaFisicaInBound(isu,datos, false);
  }
  
  public InfoComunicaciones modificaPersonaFisicaInBoundSincrono(InterfaceSesionUsuario isu, InfoComunicaciones datos) {
	return modificaPersonaFisicaInBound(isu,datos, true);
  }

}
