package net.zenremex.personaFisica;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.List;
import javax.ejb.SessionBean;

import local.seguridad.InterfaceSesionUsuario;
import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.comunicaciones.InterfaceServicioComunicaciones;
import net.zenremex.comunicaciones.SicasWatchDog;
import net.zenremex.personaFisica.local.PersonaFisicaAltas;
import net.zenremex.personaFisica.local.PersonaFisicaBorrados;
import net.zenremex.personaFisica.local.PersonaFisicaModificacion;
import net.zenremex.personaFisica.util.UtilidadesDatos;
import net.obj.InfoComunicaciones;
import net.obj.InfoPfs;
import net.obj.UtilesInfo;
import net.util.comunes.UtilesReglas;
import org.apache.log4j.Logger;


public class EJBFachadaPersonaFisicaEJB implements SessionBean{

	Logger myLog = Logger.getLogger(this.getClass());

	public void borraHistorialesCondEspe(InterfaceSesionUsuario isu,InfoPfs infoPfs) throws DatosException, RemoteException{

		PersonaFisicaBorrados borrado = new PersonaFisicaBorrados( isu );

		try{
			borrado.borrarHistorialCondicionesEspeciales((String)infoPfs.get("CAM_PFS_COD"),isu);

			if(myLog.isDebugEnabled())myLog.debug( "fin borraHistorialesCondEspe" );	

      }catch( DatosException de ){
         throw tratarDatosException(infoPfs,de);

      }catch( Exception e ){
         throw tratarException(infoPfs,e);
      }

	}

	public void actualizarIndicadorAvisoDiscapacidad(InterfaceSesionUsuario isu, String perCod) throws DatosException{

	PersonaFisicaModificacion modificacion = new PersonaFisicaModificacion(isu);

	UtilidadesDatos util = UtilidadesDatos.getInstancia();
	Connection con = null;

		try{
			con = util.getConnectionTX(isu); 
			modificacion.actualizarIndicadorAvisoDiscapacidad(con, perCod );

		}catch( DatosException de ){
			throw tratarDatosException(de,perCod);

		}catch( Exception e ){
			throw tratarException(e,perCod);

		}finally{
			util.closeConnection(con,isu);
		}
	}

   public InfoPfs consultaPersonaFisicaCompletaSepeE(InterfaceSesionUsuario isu, String tipoDocumento, String numeroDocumento,String letraDocumento) throws DatosException{

   InfoPfs datos = new InfoPfs();
   try {

		if(!net.util.comunes.UtilesReglas.conexionTuxedo())
         throw new DatosException("TUXEDO DESACTIVADO");

		if(!net.zenremex.comunicaciones.SicasWatchDog.servicioDisponible("NPFCONSK"))
		 throw new DatosException("NO HAY CONEXION CON TUXEDO");
			

		datos.setInterfaceTV(isu);
		InterfaceServicioComunicaciones comunicaciones = new InterfaceServicioComunicaciones();
		InfoComunicaciones infoCom = new InfoComunicaciones();

		infoCom.put("CAM_PFS_TIP_DOC",tipoDocumento);
		infoCom.put("CAM_PFS_NUM_DOC",numeroDocumento);
		infoCom.put("CAM_PFS_LET_DOC",letraDocumento);
		infoCom = comunicaciones.consultaPersonaFisica( isu,infoCom);
		
		if(infoCom.getErrores().size()>0){
			List errores = infoCom.getErrores();
			if(myLog.isDebugEnabled())myLog.debug("LOS ERRORES SON = " + errores);
			datos.setErrores(infoCom.getErrores());
			if(infoCom.getErrores().contains("PFS_AGRUPADA")){
				datos.put("ListaErrores4",infoCom.get("ListaErrores4"));
				if(myLog.isDebugEnabled())
					myLog.debug("ListaErrores4: " + infoCom.get("ListaErrores4"));
			}
		}else{
			datos.putAll(infoCom);
			if(myLog.isDebugEnabled())myLog.debug(" #### EJBFachadaPersonaFisicaEJB.consultaPersonaFisicaCompletaSepeE : LOS DATOS PROCEDENTES DEL SEPE-E SON: "  +datos);

			String tipoNuevo = (String)datos.get("TIPO_DOCUMENTO_IDENTIDAD_NUEVO");
			String docNuevo = (String)datos.get("NUMERO_DOCUMENTO_IDENTIDAD_NUEVO");
			String letraNuevo = (String)datos.get("LETRA_DOCUMENTO_IDENTIDAD_NUEVO");
			
			if(tipoNuevo!= null && docNuevo != null && letraNuevo != null){
				String tipo = (String)datos.get("CAM_PFS_TIP_DOC");
				String doc = (String)datos.get("CAM_PFS_NUM_DOC");
				String letra = (String)datos.get("CAM_PFS_LET_DOC");
			
				datos.put("CAM_PFS_TIP_DOC",tipoNuevo);
				datos.put("CAM_PFS_NUM_DOC",docNuevo);
				datos.put("CAM_PFS_LET_DOC",letraNuevo);

				datos.put("CAM_PFS_TIP_DOC_ANT",tipo);
				datos.put("CAM_PFS_NUM_DOC_ANT",doc);
				datos.put("CAM_PFS_LET_DOC_ANT",letra);
			
				datos.put("CAM_PFS_TIP_DOC_NUE",tipoNuevo);
				datos.put("CAM_PFS_NUM_DOC_NUE",docNuevo);
				datos.put("CAM_PFS_LET_DOC_NUE",letraNuevo);

				Fecha fec = new Fecha();
				datos.put("CAM_PFS_FEC_ULT_MOD", fec.fechaAString());
			}
			
			if(myLog.isDebugEnabled())
				myLog.debug("Los datos despues del putall son: " + datos);
				
           	String activa =System.getProperty("sicas.agrupacio.activa.inbounds");
           	if(activa==null||"S".equalsIgnoreCase(activa)){
	        	String indBloAgr = (String)datos.get("CAM_PFS_IND_BLOQ_AGR");
          	 	if(indBloAgr!=null &&"S".equalsIgnoreCase(indBloAgr))
          	 		datos.addError("PFS_BLOQUEADA_AGRUPACION");
           	}	
           	String numAgru = (String)datos.get("CAM_PFS_NUM_ULT_AGR");
			if(numAgru==null ||"".equalsIgnoreCase(numAgru.trim()))
				datos.put("CAM_PFS_IND_AGRU","N");
			else
				datos.put("CAM_PFS_IND_AGRU","S");

		}
		datos.put("PROCEDENCIA", "PROCEDENCIA_SEPE");
		if(myLog.isDebugEnabled())myLog.debug("Esto es lo que se retorna a reglas\n\n");
		UtilesInfo.mostrar(datos);
      	return datos;
      	
	}catch( DatosException de ){
		throw tratarDatosException(tipoDocumento,numeroDocumento,letraDocumento,de);

	}catch( Exception e ){
		throw tratarException(tipoDocumento,numeroDocumento,letraDocumento,e);
	}
  
   }

   public InfoPfs cambioIdentificadorSepeE(InterfaceSesionUsuario isu, InfoPfs datos, boolean envioBloque1) throws DatosException{

	if(myLog.isDebugEnabled())myLog.debug("NOS DISPONEMOS A EJECUTAR EL CAMBIO DE SITUACION EN REMOTO");
   
   	InfoPfs resultado = new InfoPfs();
   	resultado.setInterfaceTV(isu);

   	try{
		String ind_niv = (String)datos.get("IND_NIV_01");
		datos.put("IND_NIV_01",String.valueOf((Integer.parseInt(ind_niv)+1)));
		String indicador = (String)datos.get("IND_NIV_01");	
		datos.put("IND_NIV_00",indicador);
		if(net.util.comunes.UtilesReglas.conexionTuxedo()){
			
			if(!net.zenremex.comunicaciones.SicasWatchDog.servicioDisponible("NPFCAISX"))
				throw new DatosException("NO HAY CONEXION CON TUXEDO");
				
			InterfaceServicioComunicaciones comunicaciones = new InterfaceServicioComunicaciones();
			InfoComunicaciones infoCom = new InfoComunicaciones();
	      		
			infoCom.putAll(datos);

			if(myLog.isDebugEnabled())myLog.debug("Este es el infoCom que pasamos a la parte de comunicaciones:");
			UtilesInfo.mostrar(infoCom);
			

			// Al pasar de D o E a H no se envian numero ni letra del nuevo documento
			String tipoAnt = (String)infoCom.get("CAM_PFS_TIP_DOC");
			if((((String)infoCom.get("CAM_PFS_TIP_DOC_NUE")).equalsIgnoreCase("H") && (tipoAnt.equalsIgnoreCase("D")||tipoAnt.equalsIgnoreCase("E")))){
				infoCom.put("CAM_PFS_NUM_DOC_NUE",null);
				infoCom.put("CAM_PFS_LET_DOC_NUE", null);
			}
			infoCom =comunicaciones.cambioIdentificadorPersonaFisica( isu,infoCom,envioBloque1);
			infoCom.put("CAM_PFS_NUM_DOC_NUE",infoCom.get("NUMERO_DOCUMENTO_IDENTIDAD_NUEVO"));
			infoCom.put("CAM_PFS_LET_DOC_NUE",infoCom.get("LETRA_DOCUMENTO_IDENTIDAD_NUEVO"));
			if(infoCom.getErrores().size()>0){
				if(myLog.isDebugEnabled())myLog.debug("SE HAN PRODUCIDO ERRORES DE COMUNICACIONES " + infoCom.getErrores());
				resultado.setErrores(infoCom.getErrores());
			}else{
				
				if(myLog.isDebugEnabled())myLog.debug("Recuperamos los datos provenientes de remoto" + infoCom);

			      resultado.putAll(infoCom);
			}
		}else{
			resultado.putAll(datos);
			resultado.addError("TUXEDO DESACTIVADO");
		}

      	return resultado;

      	}catch( DatosException de ){
      		throw tratarDatosException(datos,de);

      	}catch( Exception e ){
      		throw tratarException(datos,e);
      	}  
  }

   public InfoPfs modificaPersonaFisicaSepeE(InterfaceSesionUsuario isu, InfoPfs datos) throws DatosException{

	try{
		return modificaRemoto(null,isu,datos);

	}catch( DatosException de ){
		throw tratarDatosException(datos,de);

	}catch( Exception e ){
		throw tratarException(datos,e);
	}

  }
  
  private void realizarCambioIdentificadorLocal(InterfaceSesionUsuario isu, Connection con, InfoPfs datos) throws DatosException{
  		
	try{
		
		PersonaFisicaEntidad pfs=null;
		
		String tipoNuevo = (String)datos.get("TIPO_DOCUMENTO_IDENTIDAD_NUEVO");
		String docNuevo = (String)datos.get("NUMERO_DOCUMENTO_IDENTIDAD_NUEVO");
		String letraNuevo = (String)datos.get("LETRA_DOCUMENTO_IDENTIDAD_NUEVO");
			
		PersonaFisicaAltas alta = new PersonaFisicaAltas(isu);
		
		if(tipoNuevo!= null && docNuevo != null && letraNuevo != null){
			if(myLog.isDebugEnabled())myLog.debug("Hay un cambio de identificador pendiente");
	    		String tipo = (String)datos.get("CAM_PFS_TIP_DOC_ANT");
		      	String doc = (String)datos.get("CAM_PFS_NUM_DOC_ANT");
		      	String letra = (String)datos.get("CAM_PFS_LET_DOC_ANT");
		      	
		    	UtilesInfo.mostrar(datos);

			if(existePersonaFisica(tipo,doc,letra,isu)){

				pfs=obtienePersona(con,tipo,doc,letra);
				pfs.cambioIdentificadorLocal(isu,con, datos);
			
			}else{
					
				alta.altaHistorialCambioIdentificador(datos,isu);
				
			}
			datos.remove("TIPO_DOCUMENTO_IDENTIDAD_NUEVO");
			datos.remove("NUMERO_DOCUMENTO_IDENTIDAD_NUEVO");
			datos.remove("LETRA_DOCUMENTO_IDENTIDAD_NUEVO");
		}
	      	return;
	      	
      	}catch( DatosException de ){
      		throw tratarDatosException(datos,de);

      	}catch( Exception e ){
      		throw tratarException(datos,e);
      	}
  }

   private InfoPfs altaRemoto(InterfaceSesionUsuario isu,InfoPfs datos)throws DatosException{
   	
   	InfoPfs resultado=new InfoPfs();
   	resultado.setInterfaceTV(isu);

   	try{
		
		if(myLog.isDebugEnabled())myLog.debug("NOS DISPONEMOS A EJECUTAR EL ALTA EN REMOTO CON LOS SIGUIENTES DATOS: " + datos);

		String indicador = "0"  ;
		datos.put("IND_NIV_00",indicador);
		datos.put("IND_NIV_01",indicador);
		if(net.util.comunes.UtilesReglas.conexionTuxedo()){
			if(!net.zenremex.comunicaciones.SicasWatchDog.servicioDisponible("NPFALTAX"))
				throw new DatosException("NO HAY CONEXION CON TUXEDO");
				
			InterfaceServicioComunicaciones comunicaciones = new InterfaceServicioComunicaciones();
			InfoComunicaciones infoCom = new InfoComunicaciones();
	      		
			infoCom.putAll(datos);
			datos.put("IND_NIV_01",String.valueOf((Integer.parseInt(indicador)+1)));
			infoCom.put("IND_NIV_01",String.valueOf((Integer.parseInt(indicador)+1)));
			
			infoCom =comunicaciones.altaPersonaFisica( isu,infoCom);
			if(infoCom.getErrores().size()>0){
				if(myLog.isDebugEnabled())myLog.debug("SE HAN PRODUCIDO ERRORES COMUNICACIONES " + infoCom.getErrores());
				resultado.setErrores(infoCom.getErrores());
			}else{
				if(myLog.isDebugEnabled())myLog.debug("Recuperamos los datos provenientes de remoto");
				
				if(myLog.isDebugEnabled())myLog.debug(" Clase resultado: " + resultado.getClass());
				if(myLog.isDebugEnabled())myLog.debug(" Clase infoCom: " + infoCom.getClass());
				resultado.putAll(infoCom);
			}
		}else{
			resultado.putAll(datos);
			resultado.addError("TUXEDO DESACTIVADO");
		}

      	return resultado;

      	}catch( DatosException de ){
      		throw tratarDatosException(datos,de);

      	}catch( Exception e ){
      		throw tratarException(datos,e);
      	}
  
   }


	private InfoPfs modificaRemoto(	Connection con,
									InterfaceSesionUsuario isu,
									InfoPfs datos	) throws DatosException {
		if(myLog.isDebugEnabled())
			myLog.debug( "modificaRemoto(Connection conn, InterfaceSesionUsuario isu, InfoPfs datos)" );
			

		if(myLog.isDebugEnabled())myLog.debug("NOS DISPONEMOS A EJECUTAR LA MODIFICACION EN REMOTO");

		PersonaFisicaEntidad pfs = null;
		InfoPfs resultado = new InfoPfs();

		resultado.setInterfaceTV(isu);
		boolean hayCambiosSispe = true;
		boolean estaDesactivaPfs = true;
		boolean conexionActiva = false;
		boolean cerrarConn=false;
		
		UtilidadesDatos util = UtilidadesDatos.getInstancia();

		try {
			
			String indicador = (String)datos.get("IND_NIV_01");		
			datos.put("IND_NIV_00",indicador);
			
			if (datos.getProcedencia().equals("PROCEDENCIA_CCAA")
					&& !existeCambioIdentificador(datos)) {
				if(pfs==null){
					// Solo se cierra la conexion si se ha abierto aqui
					if( con == null ){
						con = util.getConnectionTX(isu);
						cerrarConn=true;
					 }
					 pfs = obtienePersona(con,(String)datos.get("CAM_PFS_TIP_DOC"),(String)datos.get("CAM_PFS_NUM_DOC"),(String)datos.get("CAM_PFS_LET_DOC"));
				}
				hayCambiosSispe = pfs.compruebaCambiosDatosSispe(isu,datos);
				estaDesactivaPfs = pfs.compruebaDesactivacion();
			}
			conexionActiva = UtilesReglas.conexionTuxedo();
			if (conexionActiva && hayCambiosSispe && !estaDesactivaPfs) {
				if(!net.zenremex.comunicaciones.SicasWatchDog.servicioDisponible("NPFMODSX"))
					throw new DatosException("NO HAY CONEXION CON TUXEDO");
				InterfaceServicioComunicaciones comunicaciones = new InterfaceServicioComunicaciones();
				InfoComunicaciones infoCom = new InfoComunicaciones();
				infoCom.putAll(datos);
				datos.put("IND_NIV_01", String.valueOf((Integer.parseInt(indicador)+1)));
				infoCom.put("IND_NIV_01", String.valueOf((Integer.parseInt(indicador)+1)));

				if(myLog.isDebugEnabled())myLog.debug("DATOS modificaRemoto: " + infoCom);

				infoCom = comunicaciones.modificaPersonaFisica( isu, infoCom);

				if (infoCom.getErrores().size() > 0) {
					if(myLog.isDebugEnabled())myLog.debug("SE HAN PRODUCIDO ERRORES COMUNICACIONES " + infoCom.getErrores());
					resultado.setErrores(infoCom.getErrores());
				}else{
					if(myLog.isDebugEnabled())myLog.debug("Recuperamos los datos provenientes de remoto");

					resultado.putAll(infoCom);
				}
			} else {
				resultado.putAll(datos);
				if (!conexionActiva){
					resultado.addError("TUXEDO DESACTIVADO");
				}
				if (estaDesactivaPfs){
					resultado.addError("ERROR AL MODIFICAR PFS SOLO REMOTO");
				}
			}
		} catch (DatosException de) {
			throw tratarDatosException(datos, de);

		} catch (Exception e) {
			throw tratarException(datos, e);
		}finally{
			if(cerrarConn)
				util.closeConnection(con,isu);
		}
		return resultado;
	}
 
	private InfoPfs modificaRemoto(InterfaceSesionUsuario isu,InfoPfs datos) throws DatosException{

		if(myLog.isDebugEnabled())myLog.debug("NOS DISPONEMOS A EJECUTAR LA MODIFICACION EN REMOTO");

		PersonaFisicaEntidad pfs = null;
		InfoPfs resultado = new InfoPfs();

		resultado.setInterfaceTV(isu);
		boolean hayCambiosSispe = true;
		boolean estaDesactivaPfs = true;
		boolean conexionActiva = false;
		UtilidadesDatos util = UtilidadesDatos.getInstancia();
		Connection con = null;
		try {
			String indicador = (String)datos.get("IND_NIV_01");		

			datos.put("IND_NIV_00",indicador);

			if (datos.getProcedencia().equals("PROCEDENCIA_CCAA")
					&& !existeCambioIdentificador(datos)) {
				if(pfs==null){
					con = util.getConnectionTX(isu);

					pfs = obtienePersona(con,(String)datos.get("CAM_PFS_TIP_DOC"),(String)datos.get("CAM_PFS_NUM_DOC"),(String)datos.get("CAM_PFS_LET_DOC"));
				}
				hayCambiosSispe = pfs.compruebaCambiosDatosSispe(isu,datos);
				estaDesactivaPfs = pfs.compruebaDesactivacion();
			}
			conexionActiva = UtilesReglas.conexionTuxedo();
			if (conexionActiva && hayCambiosSispe && !estaDesactivaPfs) {
				if(!net.zenremex.comunicaciones.SicasWatchDog.servicioDisponible("NPFMODSX"))
					throw new DatosException("NO HAY CONEXION CON TUXEDO");
				InterfaceServicioComunicaciones comunicaciones = new InterfaceServicioComunicaciones();
				InfoComunicaciones infoCom = new InfoComunicaciones();
				infoCom.putAll(datos);
				datos.put("IND_NIV_01", String.valueOf((Integer.parseInt(indicador)+1)));
				infoCom.put("IND_NIV_01", String.valueOf((Integer.parseInt(indicador)+1)));

				if(myLog.isDebugEnabled())myLog.debug("DATOS modificaRemoto: " + infoCom);

				infoCom = comunicaciones.modificaPersonaFisica( isu, infoCom);

				if (infoCom.getErrores().size() > 0) {
					if(myLog.isDebugEnabled())myLog.debug("SE HAN PRODUCIDO ERRORES COMUNICACIONES " + infoCom.getErrores());
					resultado.setErrores(infoCom.getErrores());
				}else{
					if(myLog.isDebugEnabled())myLog.debug("Recuperamos los datos provenientes de remoto");

					resultado.putAll(infoCom);
				}
			} else {
				resultado.putAll(datos);
				if (!conexionActiva){
					resultado.addError("TUXEDO DESACTIVADO");
				}
				if (estaDesactivaPfs){
					resultado.addError("ERROR AL MODIFICAR PFS SOLO REMOTO");
				}
			}
		} catch (DatosException de) {
			throw tratarDatosException(datos, de);

		} catch (Exception e) {
			throw tratarException(datos, e);
		}finally{
			util.closeConnection(con,isu);
		}
		return resultado;
	}

	
}
