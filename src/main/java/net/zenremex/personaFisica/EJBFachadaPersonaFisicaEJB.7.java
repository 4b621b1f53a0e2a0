package net.zenremex.personaFisica;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;

import local.seguridad.InterfaceSesionUsuario;
import net.zenremex.clases.DatosException;
import net.zenremex.demanda.EJBFachadaDemanda;
import net.zenremex.demanda.FactoriaDemanda;
import net.zenremex.personaFisica.local.PersonaFisicaConsultas;
import net.zenremex.personaFisica.local.PersonaFisicaModificacion;
import net.zenremex.personaFisica.util.UtilidadesDatos;
import net.obj.InfoComunicaciones;
import net.obj.InfoDem;
import net.obj.InfoPfs;
import net.obj.UtilesInfo;
import net.servidor.util.eecc.MantenPfs;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class EJBFachadaPersonaFisicaEJB implements SessionBean {

    Logger myLog = Logger.getLogger(this.getClass());
	
    /**
     * Modifica una PFS existente con los datos recibidos por inbound.
     * @param isu InterfaceSesionUsuario
     * @param datos InfoComunicaciones
     * @param sincrono indica si la modificación es síncrona
     * @return InfoComunicaciones
     */
    private InfoComunicaciones modificaPersonaFisicaInBound(InterfaceSesionUsuario isu, InfoComunicaciones datos, boolean sincrono) {
        PersonaFisicaEntidad pfs = null;
        InfoComunicaciones solucion = new InfoComunicaciones();
        EJBFachadaDemanda fDem = null;
        InfoPfs datosPfs = null;
        InfoPfs datosPfsAnt = null;
        try {
            PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
            //si el código existe
            String clave = consulta.existePerCod((String)datos.get("CAM_PFS_TIP_DOC"),(String)datos.get("CAM_PFS_NUM_DOC"),(String)datos.get("CAM_PFS_LET_DOC"));
            if (clave == null || clave.equalsIgnoreCase("-1")) {
            	solucion.addError("NO_EXISTE_PFS");
            	
            }else{
            
            pfs = obtienePersona((String)datos.get("CAM_PFS_TIP_DOC"),(String)datos.get("CAM_PFS_NUM_DOC"),(String)datos.get("CAM_PFS_LET_DOC"),isu);

            //construimos el Info con el código.
            datosPfs = new InfoPfs();

			//construimos el Info con el valor anterior.
            datosPfsAnt = new InfoPfs();
            datosPfsAnt = pfs.getPersonaFisicaCompleta(isu);
            boolean isPGJAnt = datosPfsAnt.isPGJ();
            
            datosPfs.put("CAM_PFS_COD", clave);
            datosPfs.putAll(datos);
            datosPfs.setCondicionesEspeciales((List)datos.get("AGR_PFS_COL_PRO")); //esto es debido a las condiciones especiales
            fDem = FactoriaDemanda.getFachadaDemanda();
            
            Boolean existeDemandaLocal = new Boolean(false);
            String tipDoc = (String)datosPfs.get("CAM_PFS_TIP_DOC");
            String numDoc = (String)datosPfs.get("CAM_PFS_NUM_DOC");
            String letDoc = (String)datosPfs.get("CAM_PFS_LET_DOC");

            InfoDem infoDem = new InfoDem();
            infoDem.put("CAM_PFS_TIP_DOC",tipDoc);
            infoDem.put("CAM_PFS_NUM_DOC",numDoc);
            infoDem.put("CAM_PFS_LET_DOC",letDoc);
            existeDemandaLocal = fDem.estaInscritaCA(tipDoc,numDoc,letDoc,isu,null,null);
            if(existeDemandaLocal != null && existeDemandaLocal.booleanValue())
                {
	            	/* crida al mètode 'consultarProSiPers' de la fachada demanda, el qual 
					inclou tota la lògica necessària per a obtenir una demanda*/
                 	
					 // importante: usar los datos de la pfs para el cambio en el info
	    	    	infoDem = fDem.consultarProSiPers(tipDoc , numDoc , letDoc , isu , null, null);
                    if(infoDem != null)
                    {
                        //truncament dades per condicions de privacitat:
                        //es conformen les dades que s'actualitzaran de la PFS tenint present la seva demanda associada
                        if(!tratamientoConfidencialitatInBound(datosPfs, datosPfsAnt, infoDem))
                        {
                            solucion.addError("NPF0133");
                        }
                        
                        if(solucion.getErrores() == null || solucion.getErrores().isEmpty() || !sincrono)
                        {//mirem l'estat de la demanda i el codi postalfinal <> de Catalunya
                        	if (myLog.isDebugEnabled()){
                        	myLog.debug("ESTADO DE LA DEMANDA : " + infoDem.get("CAM_DEM_EST_DEM"));
                        	}
                            String estado = (String)(infoDem.get("CAM_DEM_EST_DEM"));
                            if(estado != null && (estado.equals("C") ||
                                                  estado.equals("I") ||
                                                  estado.equals("G") )
                              )
                            {
                            	 String codigoPostalFinal = (String)datosPfs.get("CAM_PFS_CPS_RES");
                                 if (myLog.isDebugEnabled()){
                                 	myLog.debug("CODIGO POSTAL FINAL : " + codigoPostalFinal);
    	                        }
                                
                                if(codigoPostalFinal != null &&
                                   !(codigoPostalFinal.startsWith("08") ||
                                     codigoPostalFinal.startsWith("17") ||
                                     codigoPostalFinal.startsWith("25") ||
                                     codigoPostalFinal.startsWith("43"))
                                  )
                                {//error, código postal fuera de Catalunya
                                    solucion.addError("NPF0011");
                               }
                          }
                        }
                    }
                }
                
                if(solucion.getErrores() == null || solucion.getErrores().isEmpty() || !sincrono)
                {
                    pfs.modificaPfsInBound(isu, datosPfs, sincrono);
                    if(datosPfs.getErrores() != null && !datosPfs.getErrores().isEmpty()){
                    	solucion.putAll(datosPfs);
 	                   	List errores = datosPfs.getErrores();
 	                    for (int i=0;i<errores.size();i++){
 	             	        solucion.addError((String)errores.get(i));	
 	                    }
 	                    
                    }
                    else{
                    	InfoPfs resultado = pfs.getDatosComunes(isu);
                    	solucion.putAll(resultado);	
                    	Map indicadores=new HashMap();
                    	indicadores.put("IND_NIV_01",resultado.get("IND_NIV_01"));
                    	indicadores.put("IND_NIV_00",resultado.get("IND_NIV_01"));
                    	solucion.put("IND_NIV_00",resultado.get("IND_NIV_01"));
                    	solucion.setIndicadoresNivel(indicadores);
  	                    if(myLog.isDebugEnabled()){
	                    	myLog.debug("LA PFS QUE SE RETORNA A COMUNICACIONES:\n ");
	                    }
	                    UtilesInfo.mostrar(solucion);
	                    
	                    //Tratar colectivos de la demanda (código 41)
	                    if(existeDemandaLocal != null && existeDemandaLocal.booleanValue()){//Si tiene demanda trata los colectivos sino no
	                        boolean error = false;
	                        try
	                        {
	                            boolean isPGJ = resultado.isPGJ();
	                            if(isPGJ || isPGJAnt)
	                            {//Mirem si la persona és PGJ 
	                                infoDem = fDem.consultarLocal(tipDoc , numDoc , letDoc , isu , null, null);
	                            }
	                            if(isPGJ)
	                            {
	                                fDem.insertarOActualizarColectivo(infoDem, isu, "41", null);
	                            }
	                            else
	                            {
	                                if(isPGJAnt)
	                                {
	                                    fDem.historizarColectivo(infoDem, isu, "41");
	                                }
	                            }
	                        }
	                        catch(DatosException de)
	                        {
	                            myLog.error("Error al actualizar los colectivos de la demadna " + (de));
	                            error = true;
	                        }
	                        if(error || (infoDem != null && !infoDem.getErrores().isEmpty()) )
	                        {
	                            solucion.addError("PFS_MOD_COLE_DEMA");
	                        }
	                        //Enviar confirmación de email
	                        myLog.debug( "Si PFS existe como demanda enviem correu electrònic");
	                        try
	                        {
	                            if(infoDem != null && ("C".equals(infoDem.get("CAM_DEM_EST_DEM")) ||
	                                					"G".equals(infoDem.get("CAM_DEM_EST_DEM")) ||
	                            						"I".equals(infoDem.get("CAM_DEM_EST_DEM")) ) )
	                            {
	                                MantenPfs mant = new net.servidor.util.eecc.MantenPfs();
	                                mant.confirmarEmailPfsInBound(isu, datosPfsAnt, datosPfs);
	                            }
	                        }
	                        catch(Exception e)
	                        {
	                            myLog.error("Error al confirmar e-mail inbound " + (e));
	                            solucion.addError("PFS_MOD_CONF_EMAIL");
	                        }
	
	                        try{
	                                //Gestió del consentiment EURES
	                                myLog.debug( "Si PFS existe como demanda gestio del Consentiment EURES");
	                                gestioConsentimentEURES(null, isu , datosPfsAnt, datosPfs, true );
	                        }
	                        catch(Exception e){
	                            myLog.error("Error al gestionar EURES inbound "+ (e));
	                        }   
                        
                        }
                        
                    }
                }
               
            }//else de codigo
        }catch (DatosException de) {
            return this.tratarDatosExceptionComunicaciones(datos, de);
        }catch (java.lang.Exception e) {
            return this.tratarExceptionComunicaciones(datos, e);
        }
        finally
        {
            if(fDem != null)
            {
                try
                {
                    fDem.remove();
                }
                catch(Exception e)
                {
                    myLog.error("Error al eliminar la fachada demanda " + (e));
                }
            }
        }
        return solucion;
    }

   
    private boolean tratamientoConfidencialitatInBound(InfoPfs pfsNew, InfoPfs pfsAnt, InfoDem infoDem)
    {
        String activaConf = System.getProperty("sicas.activa.confidencialidad");
        if(activaConf != null && activaConf.equalsIgnoreCase("S"))
        {
            String sIndConfInBound = (String)pfsNew.get("CAM_PFS_IND_CONF");
            String sIndConfAnt = (String)pfsAnt.get("CAM_PFS_IND_CONF");
            if(sIndConfAnt != null && sIndConfAnt.equals("S") &&
               (sIndConfInBound == null || sIndConfInBound.equals("") || sIndConfInBound.equals("N")))
            {//Estava activada l'indicador de confidencialitat i ha estat desactivat.
                String sDemPropAnt = (String)pfsAnt.get("CAM_PFS_DEM_PROP");
                if(sDemPropAnt != null && sDemPropAnt.equals("S"))
                { //La seva demanda són en PROP.
                    String codSit = (String)infoDem.get("CAM_DEM_COD_SIT_ACT");
                    if(codSit != null && (codSit.equals("S") || codSit.equals("A")) )
                    {//Si demandant es SOLICITAT i CANVI FET no es pot actualizar pq la informació que pot acabar
                     //sent publicada en la web, es informació de es CAMP DE PRIVACITAT.
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Método para realizar el cambio de Identificador
     * 
     * @param isu InterfaceSesionUsuario
     * @param datos InfoComunicaciones
     * @return InfoComunicaciones
     */
    public InfoComunicaciones cambioIdentificadorInBound(InterfaceSesionUsuario isu, InfoComunicaciones datos) {
        PersonaFisicaEntidad pfs = null;
        InfoComunicaciones solucion = new InfoComunicaciones();
        try {            
            pfs = obtienePersona((String)datos.get("CAM_PFS_TIP_DOC"),(String)datos.get("CAM_PFS_NUM_DOC"),(String)datos.get("CAM_PFS_LET_DOC"),isu);
            
            InfoPfs datosPfs = new InfoPfs();
            datosPfs.putAll(datos);            
            datosPfs.put("CAM_PFS_TIP_DOC", datosPfs.get("TIPO_DOCUMENTO_IDENTIDAD_NUEVO"));
            datosPfs.put("CAM_PFS_NUM_DOC", datosPfs.get("NUMERO_DOCUMENTO_IDENTIDAD_NUEVO"));
            datosPfs.put("CAM_PFS_LET_DOC", datosPfs.get("LETRA_DOCUMENTO_IDENTIDAD_NUEVO"));
            
            if (datosPfs.getErrores()!= null && datosPfs.getErrores().size()!= 0) {
            	solucion.setErrores(datosPfs.getErrores());
            }else{
            pfs.modificaPfsInBound(isu, datosPfs, false);
            InfoPfs resultado = pfs.getDatosComunes(isu);
            solucion.putAll(resultado);
            }
            if(myLog.isDebugEnabled()){
	            //Monitoreamos de castiguillo
            	myLog.debug("LA PFS QUE SE RETORNA A COMUNICACIONES:\n ");
            }
            UtilesInfo.mostrar(solucion);
        }catch (DatosException de) {
            return this.tratarDatosExceptionComunicaciones(datos, de);
        }catch (java.lang.Exception e) {
            return this.tratarExceptionComunicaciones(datos, e);
        }
        return solucion;
    }
    
    
    /**
     * Método para realizar el cambio de Identificador sincronico
     * 
     * @param isu InterfaceSesionUsuario
     * @param datos InfoComunicaciones
     * @return InfoComunicaciones
     */
    public InfoComunicaciones cambioIdentificadorInBoundSincron(InterfaceSesionUsuario isu, InfoComunicaciones datos) {
        PersonaFisicaEntidad pfs = null;
        InfoComunicaciones solucion = new InfoComunicaciones();
        try {  
        	PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
            //si el código existe
            String clave = consulta.existePerCod((String)datos.get("CAM_PFS_TIP_DOC"),(String)datos.get("CAM_PFS_NUM_DOC"),(String)datos.get("CAM_PFS_LET_DOC"));
            if (clave == null || clave.equalsIgnoreCase("-1")) {
            	solucion.addError("NO_EXISTE_PFS");
            	
            }else{
            
            pfs = obtienePersona((String)datos.get("CAM_PFS_TIP_DOC"),(String)datos.get("CAM_PFS_NUM_DOC"),(String)datos.get("CAM_PFS_LET_DOC"),isu);
            InfoPfs datosPfs = new InfoPfs();
            datosPfs.putAll(datos);            
            datosPfs.put("CAM_PFS_TIP_DOC", datosPfs.get("TIPO_DOCUMENTO_IDENTIDAD_NUEVO"));
            datosPfs.put("CAM_PFS_NUM_DOC", datosPfs.get("NUMERO_DOCUMENTO_IDENTIDAD_NUEVO"));
            datosPfs.put("CAM_PFS_LET_DOC", datosPfs.get("LETRA_DOCUMENTO_IDENTIDAD_NUEVO"));
            
            if (datosPfs.getErrores()!= null && datosPfs.getErrores().size()!= 0) {
            	solucion.setErrores(datosPfs.getErrores());
            }else{

            pfs.modificaPfsInBound(isu, datosPfs, true);
            InfoPfs resultado = pfs.getDatosComunes(isu);
            solucion.putAll(resultado);
            }
            if(myLog.isDebugEnabled()){
	            //Monitoreamos de castiguillo
            	myLog.debug("LA PFS QUE SE RETORNA A COMUNICACIONES:\n ");
            }
            UtilesInfo.mostrar(solucion);
            }
        }catch (DatosException de) {
            return this.tratarDatosExceptionComunicaciones(datos, de);
        }catch (java.lang.Exception e) {
            return this.tratarExceptionComunicaciones(datos, e);
        }
        return solucion;
    }
    
    /**
     * Consulta los parámetros de búsqueda por nombre y apellidos.
     * @param isu
     * @param moduloOrigen
     * @return List
     * @throws java.rmi.RemoteException
     */
    public List consultaParamBusquedaSepeE(InterfaceSesionUsuario isu, String moduloOrigen) throws RemoteException{
        List alresultado = new ArrayList();
        Connection con = null;
        UtilidadesDatos util = UtilidadesDatos.getInstancia();

        try{
        	if (myLog.isDebugEnabled()){
        	myLog.debug("Entrando en consultaParamBusquedaSepeE");
        	}
            con = util.getConnectionJTA(isu);
            PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
            alresultado = consulta.consultaParamBusquedaNomApeSepeE(isu, con, moduloOrigen);
            if (myLog.isDebugEnabled()){
            	myLog.debug("Saliendo en consultaParamBusquedaSepeE");
            	}
        }catch(DatosException de){
            myLog.error("Error datos PFS en consultaParamBusquedaSepeE - error: " + (de));
        }catch(Exception e){
            myLog.error("Error PFS en consultaParamBusquedaSepeE - error: " + (e));
        }finally{
            try
            {
                util.closeConnection(con);
            }
            catch(DatosException de)
            {
                myLog.error("ERROR EN CONNECTION");
            }
        }
        return alresultado;
    }
    
    /**
     * Borra la consulta por nombre y apellidos.
     * @param isu
     * @param ruta
     * @param idTransaccion
     * @return void
     * @throws java.rmi.RemoteException 
     */
    public void borrarConsNomApe(InterfaceSesionUsuario isu, String ruta, String idTransaccion) throws RemoteException{
        try{
        	if (myLog.isDebugEnabled()){
        	myLog.debug("Entrando en borrarConsNomApe");
        	}
            PersonaFisicaModificacion modifica = new PersonaFisicaModificacion(isu);
            BigDecimal retorno = modifica.borrarConsNomApe(isu, ruta, idTransaccion);
            if (myLog.isDebugEnabled()){
            myLog.debug("Saliendo de borrarConsNomApe. Registros modificados: " + retorno);
            }
        }catch(DatosException de){
            myLog.error("Error DatosException PFS en borrarConsNomApe - error: " + (de));
        }catch(Exception e){
            myLog.error("Error Exception PFS en borrarConsNomApe - error: " + (e));
        }
    }
    
    /**
     * Actualiza el estado de la consulta por nombre y apellidos.
     * @param isu
     * @param idTransaccion
     * @param estado
     * @return void
     * @throws java.rmi.RemoteException 
     */
    public void actualizarEstadoConsNomApe(InterfaceSesionUsuario isu, String idTransaccion, String estado) throws RemoteException{
        try{
        	if (myLog.isDebugEnabled()){
            	myLog.debug("Entrando en actualizarEstadoConsNomApe");
        	}
        	PersonaFisicaModificacion modifica = new PersonaFisicaModificacion(isu);
            BigDecimal retorno = modifica.actualizarEstadoConsNomApe(isu, idTransaccion, estado);
            if (myLog.isDebugEnabled()){
            myLog.debug("Saliendo de borrarConsNomApe. Registros modificados: " + retorno);
            }
        }catch(DatosException de){
            myLog.error("Error DatosException PFS en borrarConsNomApe - error: " + (de));
        }catch(Exception e){
            myLog.error("Error Exception PFS en borrarConsNomApe - error: " + (e));
        }
    }
    
    

    /**
     * @param datos Map de datos donde recuperar la información del PFS que da error.
     * @param e CreateException con el error en la creación de la PFS.
     * @return de DatosException con el error Java genérico insertado.
     * @docta ERRORES
     */
    public DatosException tratarCreateException(Map datos, CreateException e) {
        if (myLog.isDebugEnabled()){
        	myLog.debug("Error en creación de PFS:"+obtDescripcionIdPfs(datos)+":"+datos, e);
        	}
        DatosException de = new DatosException("ERROR GENERAL DATOS");
        de.setStackTrace(e.getStackTrace());
        return de;
    }
    
    /** Trata una datosException realizando una traza y pasándola hacia arriba.
     * @param datos Map de datos donde recuperar la información del PFS que da error.
     * @param e DatosException a tratar.
     * @return DatosException original.
     * @docta ERRORES
     */
    public DatosException tratarDatosException(Map datos, DatosException e) {
        if (myLog.isEnabledFor(Level.ERROR)){
        	myLog.error("Error datos en PFS:"+obtDescripcionIdPfs(datos)+":"+datos, e);
        	}
        return e;
    }
    
    /** Trata una datosException realizando una traza y pasándola hacia arriba.
     * @param tipDoc Tipo Doc de la PFS que da error.
     * @param numDoc Numero Doc de la PFS que da error.
     * @param letDoc Letra Doc de la PFS que da error.
     * @param e DatosException a tratar.
     * @return DatosException original.
     * @docta ERRORES
     */
    public DatosException tratarDatosException(String tipDoc, String numDoc, String letDoc, DatosException e) {
        if (myLog.isDebugEnabled()){
        	myLog.debug("Error datos en PFS:"+tipDoc+numDoc+letDoc, e);
        	}
        return e;
    }
    
    /** Trata una datosException realizando una traza y pasándola hacia arriba.
     * @param perCod Código de la PFS que da error.
     * @param e DatosException a tratar.
     * @return DatosException original.
     * @docta ERRORES
     */
    public DatosException tratarDatosException(DatosException e, String perCod) {
        if (myLog.isDebugEnabled()){
        	myLog.debug("Error datos en PFS:"+perCod, e);
        	}
        return e;
    }
    
    /** Trata una datosException realizando una traza y pasándola hacia arriba.
     * @param perCod Código de la PFS que da error.
     * @param ofeSec Codigo de la oferta que da error.
     * @param e DatosException a tratar.
     * @return DatosException original.
     * @docta ERRORES
     */
    public DatosException tratarDatosException(DatosException e, String perCod, String ofeSec) {
        if (myLog.isDebugEnabled()){
        	myLog.debug("Error datos en PFS:"+perCod+" ofeSec:"+ofeSec, e);
        	}
        return e;
    }
    
    /**
     * @param datos Map de datos donde recuperar la información del PFS que da error.
     * @param e Exception con el error en la creación de la PFS.
     * @return de DatosException con el error Java genérico insertado.
     * @docta ERRORES
     */
    public DatosException tratarException(Map datos, Exception e) {
        if (myLog.isDebugEnabled()){
        	myLog.debug("Error en PFS:"+obtDescripcionIdPfs(datos)+":"+datos, e);
        	}
        DatosException de = new DatosException("ERROR GENERAL DATOS");
        de.setStackTrace(e.getStackTrace());
        return de;
    }
    
    /**
     * @param tipDoc Tipo Doc de la PFS que da error.
     * @param numDoc Numero Doc de la PFS que da error.
     * @param letDoc Letra Doc de la PFS que da error.
     * @param e Exception con el error en la creación de la PFS.
     * @return de DatosException con el error Java genérico insertado.
     * @docta ERRORES
     */
    public DatosException tratarException(String tipDoc, String numDoc, String letDoc, Exception e) {
        if (myLog.isDebugEnabled()){
        	myLog.debug("Error en PFS:"+tipDoc+numDoc+letDoc, e);
        	}
        DatosException de = new DatosException("ERROR GENERAL DATOS");
        de.setStackTrace(e.getStackTrace());
        return de;
    }
    
    /**
     * @param perCod Código de la PFS que da error.
     * @param e Exception con el error en la creación de la PFS.
     * @return de DatosException con el error Java genérico insertado.
     * @docta ERRORES
     */
    public DatosException tratarException(Exception e, String perCod) {
        if (myLog.isDebugEnabled()){
        	myLog.debug("Error en PFS:"+perCod, e);
        	}
        DatosException de = new DatosException("ERROR GENERAL DATOS");
        de.setStackTrace(e.getStackTrace());
        return de;
    }
    
    /**
     * @param perCod Código de la PFS que da error.
     * @param ofeSec Numero sec de la Oferta que da error.
     * @param e Exception con el error en la creación de la PFS.
     * @return de DatosException con el error Java genérico insertado.
     * @docta ERRORES
     */
    public DatosException tratarException(Exception e, String perCod, String ofeSec) {
        if (myLog.isDebugEnabled()){
        	myLog.debug("Error en PFS:"+perCod+" ofeSec:"+ofeSec, e);
        	}
        DatosException de = new DatosException("ERROR GENERAL DATOS");
        de.setStackTrace(e.getStackTrace());
        return de;
    }
    
    /**
     * Método finderException que Retorna la PFS con el error NO_EXISTE_PFS.
     * @param tipDoc Tipo Doc de la PFS que da error.
     * @param numDoc Numero Doc de la PFS que da error.
     * @param letDoc Letra Doc de la PFS que da error.
     * @param e FinderException a tratar.
     * @return InfoPfs con el error NO_EXISTE_PFS.
     */
    public InfoPfs tratarFinderException(String tipDoc, String numDoc, String letDoc, FinderException e) {
    	InfoPfs pfs = new InfoPfs();
    	if (tipDoc != null && numDoc !=null && letDoc != null ){
	    	pfs.put("CAM_PFS_TIP_DOC", tipDoc);
	    	pfs.put("CAM_PFS_NUM_DOC", numDoc);
	    	pfs.put("CAM_PFS_LET_DOC", letDoc);		
    	}    	
    	return tratarFinderException(pfs, e);    	
    }
    
    /**
     * Método finderException que Retorna la PFS con el error NO_EXISTE_PFS.
     * @param perCod Código de la PFS que da error.
     * @param e FinderException a tratar.
     * @return InfoPfs con el error NO_EXISTE_PFS.
     */
    public InfoPfs tratarFinderException(String perCod, FinderException e) {
    	InfoPfs pfs = new InfoPfs();
    	if (perCod != null ){
	    	pfs.put("CAM_PFS_COD", perCod);	    		
    	}    	
    	return tratarFinderException(pfs, e);    	
    }
    
    /**
     * Método finderException que Retorna la PFS con el error NO_EXISTE_PFS.
     * @param pfs InfoPfs con la información de la PFS que da error.
     * @param e FinderException a tratar.
     * @return InfoPfs con el error NO_EXISTE_PFS.
     */
    public InfoPfs tratarFinderException(InfoPfs pfs, FinderException e) {    	
        if (myLog.isDebugEnabled()){
        	myLog.debug("PFS no existe:"+obtDescripcionIdPfs(pfs)+":"+pfs);
        	}
        ArrayList aux;
        if (pfs == null){
        	pfs = new InfoPfs();	
        }
        aux = new ArrayList();
        aux.add("NO_EXISTE_PFS");
        pfs.setErrores(aux);       
        return pfs;
    }
    
    /**
     * Descripción: trata la datos exception en el tratamiento de comunicaciones.
     * Amplia el log con la información de la PFS a la que se produce el error.
     * @param infoCom InfoComunicaciones InfoComunicaciones con la información de la PFS que causa el error.
     * @param e DatosException con el error de la PFS.
     * @return infoCom InfoComunicaciones mejor una referencia a infoCom con el datosException asociado.
     * @docta ERRORES
     */
    public InfoComunicaciones tratarDatosExceptionComunicaciones(InfoComunicaciones infoCom, DatosException e) {
    	if (infoCom == null){
    		infoCom = new InfoComunicaciones();		
    	}
    	if (myLog.isDebugEnabled()){
    		myLog.debug("Error datos en remoto inbound de PFS:"+obtDescripcionIdPfs(infoCom)+":"+infoCom, e);
    		}
    	infoCom.addError(e.getMensaje());
        return infoCom;
    }
    /**
     * Descripción: trata la exception en el tratamiento de comunicaciones.
     * Amplia el log con la información de la PFS a la que se produce el error.
     * @param infoCom InfoComunicaciones InfoComunicaciones con la información de la PFS que causa el error.
     * @param e Exception con el error de la PFS.
     * @return infoCom InfoComunicaciones mejor una referencia a infoCom con el error genérico asociado.
     * @docta ERRORES
     */
    public InfoComunicaciones tratarExceptionComunicaciones(InfoComunicaciones infoCom, java.lang.Exception e) {
    	if (infoCom == null){
    		infoCom = new InfoComunicaciones();		
    	}
    	if (myLog.isDebugEnabled()){
    		myLog.debug("Error datos en remoto inbound de PFS:"+obtDescripcionIdPfs(infoCom)+":"+infoCom, e);
    		}
    	infoCom.addError("ERROR GENERAL DATOS");
        return infoCom;
    }
    /**
     * Descripción: trata la finder exception en el tratamiento de comunicaciones.
     * Amplia el log con la información de la PFS a la que se produce el error.
     * @param infoCom InfoComunicaciones InfoComunicaciones con la información de la PFS que causa el error.
     * @param e FinderException con el error de la PFS.
     * @return infoCom InfoComunicaciones mejor una referencia a infoCom con el error NO_EXISTE_PFS asociado.
     * @docta ERRORES
     */
    public InfoComunicaciones tratarFinderExceptionComunicaciones(InfoComunicaciones infoCom, FinderException e) {
    	if (infoCom == null){
    		infoCom = new InfoComunicaciones();		
    	}
    	if (myLog.isDebugEnabled()){
    		myLog.debug("Error datos en remoto inbound de PFS:"+obtDescripcionIdPfs(infoCom)+":"+infoCom, e);
    		}
        infoCom.addError("NO_EXISTE_PFS");
        return infoCom;
    }
    
    /**
     * Metodo que consulta las personas fisicas con email sin validar y devuelve la lista de perCods. 
     * @param isu InterfaceSesionUsuario Informacion del usuario.
     * @return ArrayList   Lista con los perCods a confirmar.
     * @throws DatosException Cualquier eror de acceso a BD, conversion fatal de datos u otros pasada
     * hacia arriba.
     * @docta ERRORES
     */
    public ArrayList consultaPersonasFisicasConEmailSinValidarPerCods (InterfaceSesionUsuario isu) 
	throws DatosException {
		try {
			PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
			return consulta.consultaPersonasFisicasConEmailsSinValidarPerCods();
		} catch(DatosException de) {
			throw tratarDatosException(null, de);
		} catch(Exception e) {
			throw tratarException(null, e);
		}
	}
}
