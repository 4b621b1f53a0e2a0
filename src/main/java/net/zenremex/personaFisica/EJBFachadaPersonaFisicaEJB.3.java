package net.zenremex.personaFisica;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;

import local.seguridad.InterfaceSesionUsuario;
import net.zenremex.clases.DatosException;
import net.zenremex.comunicaciones.InterfaceServicioComunicaciones;
import net.zenremex.comunicaciones.SicasWatchDog;
import net.zenremex.personaFisica.local.PersonaFisicaConsultas;
import net.obj.InfoComunicaciones;
import net.obj.InfoPfs;
import net.obj.UtilesInfo;
import net.util.comunes.UtilesReglas;
import org.apache.log4j.Logger;

public class EJBFachadaPersonaFisicaEJB implements SessionBean {
    Logger myLog = Logger.getLogger(this.getClass());

    /**
     * Devuelve una lista con las PFS duplicadas en SEPE.
     * Recorre cada entrada del diccionario de duplicados devuelto por la consulta.
     *
     * @param tipoDocumento  Tipo documento PFS.
     * @param numeroDocumento  Numero documento PFS.
     * @param letraDocumento  Letra documento PFS.
     * @return  ArrayList con los resultados en forma de InfoPfs.
     * @exception  DatosException  si se produce cualquier error.
     */
    public ArrayList<Object> consultaDuplicadosPFSSepe(InterfaceSesionUsuario isu, String tipoDocumento, 
        String numeroDocumento, String letraDocumento) throws DatosException, RemoteException {
        //
        // Declaracion de variables
        Map<String,Object> datos = new HashMap<String,Object>();
        ArrayList<Object> aLista = new ArrayList<Object>();
        //
        try {
            if (! UtilesReglas.conexionTuxedo()) {
	            throw new DatosException("TUXEDO DESACTIVADO");
	        }
            if (! SicasWatchDog.servicioDisponible("NPFCONSK")) {
                throw new DatosException("NO HAY CONEXION CON TUXEDO");
            }
            InterfaceServicioComunicaciones comunicaciones = new InterfaceServicioComunicaciones();
            InfoComunicaciones infoCom = new InfoComunicaciones();
            infoCom.put("CAM_PFS_TIP_DOC", tipoDocumento);
            infoCom.put("CAM_PFS_NUM_DOC", numeroDocumento);
            infoCom.put("CAM_PFS_LET_DOC", letraDocumento);
            if (myLog.isDebugEnabled()) {
                myLog.debug("Contenido infoCom:   " + infoCom);
                myLog.debug("DNI: " + tipoDocumento + numeroDocumento + letraDocumento);
            }
            infoCom = comunicaciones.consultaPersonaFisica(isu, infoCom);
            datos.putAll(infoCom);

            if (myLog.isDebugEnabled()) {
                myLog.debug(" LO QUE NOS DEVUELTE COMUNICACIONES:!!\n\n\n    " + datos);
            }
            
            ArrayList lErrores = (ArrayList) datos.get("ERRORES");
            //Lista de errores:
            String errores = null;
            if (lErrores != null && !lErrores.isEmpty()) {
                if (myLog.isDebugEnabled()) {
                    myLog.debug("Errores ENCONTRADOS: " + lErrores);
                }
                return lErrores;
            } else {
            	aLista = new ArrayList<Object>();
                if (datos != null && !datos.isEmpty() && (errores == null || errores.equalsIgnoreCase(""))) {
                    datos.put("PROCEDENCIA", "PROCEDENCIA_SEPE");
                    //Se recorre posicion a posicion y se retoman los datos utiles
                    
                    HashMap<String, String> numDup = new HashMap<String, String>();
                    numDup = (HashMap<String, String>) datos.get("CAM_PFS_DIG_DUP");
                    if (myLog.isDebugEnabled()) {
                        myLog.debug("numDup:  " + numDup);
                    }
                    if (numDup == null) {
                        aLista.add("PFS_SIN_DUP");
                        if (myLog.isDebugEnabled()) {
                            myLog.debug("A Lista Sin DUPLICADOS:  " + aLista);
                        }
                        return aLista;
                    } else {
	                    InfoPfs oInfoPfs0 = new InfoPfs();
	                    InfoPfs oInfoPfs = null;
	                    for (int i=1; i <= numDup.size(); i++){
	                        String index = Integer.toString(i);
	
	                        if (myLog.isDebugEnabled()) {
	                            myLog.debug("a:  " + index);
	                        }
	                        
	                        oInfoPfs = (InfoPfs) oInfoPfs0.clone();
	                        if((String)numDup.get(index)!=null && !((String)numDup.get(index)).equalsIgnoreCase("")){
		                        oInfoPfs.put("CAM_PFS_TIP_DOC", (String)((Map)datos.get("CAM_PFS_TIP_DOC")).get(index));
		                        oInfoPfs.put("CAM_PFS_NUM_DOC", (String)((Map)datos.get("CAM_PFS_NUM_DOC")).get(index));
		                        oInfoPfs.put("CAM_PFS_LET_DOC", (String)((Map)datos.get("CAM_PFS_LET_DOC")).get(index));
		                        oInfoPfs.put("CAM_PFS_DIG_DUP", (String)numDup.get(index));
		                        oInfoPfs.put("CAM_PFS_APE_1", (String)((Map)datos.get("CAM_PFS_APE_1")).get(index));
		                        oInfoPfs.put("CAM_PFS_APE_2", (String)((Map)datos.get("CAM_PFS_APE_2")).get(index));
		                        oInfoPfs.put("CAM_PFS_NOM", (String)((Map)datos.get("CAM_PFS_NOM")).get(index));
		                        oInfoPfs.put("CAM_PFS_SEX", (String)((Map)datos.get("CAM_PFS_SEX")).get(index));
		                        oInfoPfs.put("CAM_PFS_FEC_NAC", (String)((Map)datos.get("CAM_PFS_FEC_NAC")).get(index));
		                        aLista.add(oInfoPfs);
	                        }
	                    }
		            
	                    if (myLog.isDebugEnabled()) {
	                        myLog.debug("aLista en FACHADA:  " + aLista);
	                    }
	                    return aLista;
                    }
                    
                } else {
                    if (myLog.isDebugEnabled()) {
                        myLog.debug("Esto es lo que se retorna a reglas\n\n");
                    }
                    UtilesInfo.mostrar(datos);
                    HashMap hErrores = new HashMap();
                    hErrores.put("ERRORES", errores);
                    aLista.add(hErrores);
                    return aLista;
                }
            }
        } catch (DatosException de) {
            throw tratarDatosException(tipoDocumento, numeroDocumento, letraDocumento, de);
        } catch (Exception e) {
            throw tratarException(tipoDocumento, numeroDocumento, letraDocumento, e);
        }
    }
    
    
    /**
     * Devuelve una PFS concreta.
     *
     * @param datos  Objeto InfoPfs con los datos de la peticion.
     * @return  InfoPfs con los datos resultado de la consulta.
     * @exception  DatosException  si se produce cualquier error.
     */
    public InfoPfs consultaPersonaFisicaCompleta(InterfaceSesionUsuario isu, InfoPfs datos) throws DatosException {
        PersonaFisicaEntidad pfs = null;
        InfoPfs infoPfs = null;
        try {
            pfs = obtienePersona(
                (String) datos.get("CAM_PFS_TIP_DOC"), 
                (String) datos.get("CAM_PFS_NUM_DOC"), 
                (String) datos.get("CAM_PFS_LET_DOC"),
                isu
            );
            if (myLog.isDebugEnabled()) {
                myLog.debug("LA PFS ES :\n " + pfs);
            }
            infoPfs = pfs.getPersonaFisicaCompleta(isu);
            return infoPfs;
        } catch (FinderException fe) {
            return tratarFinderException(datos, fe);
        } catch (DatosException de) {
            throw tratarDatosException(datos, de);
        } catch (Exception e) {
            throw tratarException(datos, e);
        }
    }

    /**
     * Devuelve una PFS concreta.
     *
     * @param perCod  Codigo de persona fisica de la PFS que se quiere consultar.
     * @return  InfoPfs con los datos resultado de la consulta.
     * @exception  DatosException  si se produce cualquier error.
     */
    public InfoPfs consultaPersonaFisicaCompleta(InterfaceSesionUsuario isu, String perCod) throws DatosException {
        PersonaFisicaEntidad pfs = null;
        InfoPfs infoPfs = null;
        try {
            PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
            Map clave = consulta.existeClaveCompuesta(perCod);
            if (clave != null) {
                pfs = obtienePersona(
                    (String) clave.get("CAM_PFS_TIP_DOC"), 
                    (String) clave.get("CAM_PFS_NUM_DOC"), 
                    (String) clave.get("CAM_PFS_LET_DOC"),
                    isu
                );
                infoPfs = pfs.getPersonaFisicaCompleta(isu);
            }else{
				infoPfs = new InfoPfs();
				infoPfs.put("CAM_PFS_COD", perCod);
				Boolean access = isPfsAccesible(perCod, isu);
				if (access == null) {
					infoPfs.addError("NO_EXISTE_PFS");
				} else if (access != null && !access.booleanValue()) {
					infoPfs.addError("PFS_VVG_NO_VISIBLE");
				}
			}
			return infoPfs;        } catch (FinderException fe) {
            return tratarFinderException(perCod, fe);
        } catch (DatosException de) {
            throw tratarDatosException(de, perCod);
        } catch (Exception e) {
            throw tratarException(e, perCod);
        }
    }
    

    
    /**
     * Devuelve los datos comunes de una PFS concreta.
     *
     * @param tipoDocumento  Tipo documento PFS.
     * @param numeroDocumento  Numero documento PFS.
     * @param letraDocumento  Letra documento PFS.
     * @return  InfoPfs con los datos resultado de la consulta.
     * @exception  DatosException  si se produce cualquier error.
     */
    public InfoPfs consultaDatosComunes(InterfaceSesionUsuario isu, String tipoDocumento, String numeroDocumento, String letraDocumento) throws DatosException{
        PersonaFisicaEntidad pfs = null;
        InfoPfs infoPfs = null;
        try {
            pfs = obtienePersona(tipoDocumento, numeroDocumento, letraDocumento, isu);
            infoPfs = pfs.getDatosComunes(isu);
            return infoPfs;
        } catch (FinderException fe) {
            return tratarFinderException(tipoDocumento, numeroDocumento, letraDocumento, fe);
        } catch (DatosException de) {
            throw tratarDatosException(tipoDocumento, numeroDocumento, letraDocumento, de);
        } catch (Exception e) {
            throw tratarException(tipoDocumento, numeroDocumento, letraDocumento, e);
        }
    }    
    
    /**
     * Devuelve los datos propios de una PFS concreta.
     *
     * @param tipoDocumento  Tipo documento PFS.
     * @param numeroDocumento  Numero documento PFS.
     * @param letraDocumento  Letra documento PFS.
     * @return  InfoPfs con los datos resultado de la consulta.
     * @exception  DatosException  si se produce cualquier error.
     */
    public InfoPfs consultaDatosPropios(InterfaceSesionUsuario isu, String tipoDocumento, String numeroDocumento, String letraDocumento) throws DatosException{
        PersonaFisicaEntidad pfs = null;
        InfoPfs infoPfs = null;
        try {
            pfs = obtienePersona(tipoDocumento, numeroDocumento, letraDocumento, isu);
            if (myLog.isDebugEnabled()) {
                myLog.debug("LA PFS ES :\n " + pfs);
            }
            infoPfs = pfs.getDatosPropios(isu);
            return infoPfs;
        } catch (FinderException fe) {
            return tratarFinderException(tipoDocumento, numeroDocumento, letraDocumento, fe);
        } catch (DatosException de) {
            throw tratarDatosException(tipoDocumento, numeroDocumento, letraDocumento, de);
        } catch (Exception e) {
            throw tratarException(tipoDocumento, numeroDocumento, letraDocumento, e);
        }
    }
    
    /**
     * Devuelve los datos personales de una PFS concreta.
     *
     * @param tipoDocumento  Tipo documento PFS.
     * @param numeroDocumento  Numero documento PFS.
     * @param letraDocumento  Letra documento PFS.
     * @return  InfoPfs con los datos resultado de la consulta.
     * @exception  DatosException  si se produce cualquier error.
     */
    public InfoPfs getDatosPersonales(InterfaceSesionUsuario isu, String tipoDocumento, String numeroDocumento, String letraDocumento) throws DatosException{
        PersonaFisicaEntidad pfs = null;
        InfoPfs infoPfs = null;
        try {
            pfs = obtienePersona(tipoDocumento, numeroDocumento, letraDocumento, isu);
            if (myLog.isDebugEnabled()) {
                myLog.debug("LA PFS ES :\n " + pfs);
            }
            infoPfs = pfs.getDatosPersonales(isu);
            return infoPfs;
        } catch (FinderException fe) {
            return tratarFinderException(tipoDocumento, numeroDocumento, letraDocumento, fe);
        } catch (DatosException de) {
            throw tratarDatosException(tipoDocumento, numeroDocumento, letraDocumento, de);
        } catch (Exception e) {
            throw tratarException(tipoDocumento, numeroDocumento, letraDocumento, e);
        }
    }
    
    /**
     * Devuelve los datos personales de una PFS concreta mas su configuracion.
     *
     * @param tipoDocumento  Tipo documento PFS.
     * @param numeroDocumento  Numero documento PFS.
     * @param letraDocumento  Letra documento PFS.
     * @return  InfoPfs con los datos resultado de la consulta.
     * @exception  DatosException  si se produce cualquier error.
     */
    public InfoPfs getDatosPersonalesYConf(InterfaceSesionUsuario isu, String tipoDocumento, String numeroDocumento, String letraDocumento) throws DatosException{
        PersonaFisicaEntidad pfs = null;
        InfoPfs infoPfs = null;
        try {
            pfs = obtienePersona(tipoDocumento, numeroDocumento, letraDocumento, isu);
            if (myLog.isDebugEnabled()) {
                myLog.debug("LA PFS ES :\n " + pfs);
            }
            infoPfs = pfs.getDatosPersonalesYConf(isu);
            return infoPfs;
        } catch (FinderException fe) {
            return tratarFinderException(tipoDocumento, numeroDocumento, letraDocumento, fe);
        } catch (DatosException de) {
            throw tratarDatosException(tipoDocumento, numeroDocumento, letraDocumento, de);
        } catch (Exception e) {
            throw tratarException(tipoDocumento, numeroDocumento, letraDocumento, e);
        }
    }


    /**
     * Devuelve los datos de Mitja Comunicacion de una PFS concreta.
     *
     * @param tipoDocumento  Tipo documento PFS.
     * @param numeroDocumento  Numero documento PFS.
     * @param letraDocumento  Letra documento PFS.
     * @return  InfoPfs con los datos resultado de la consulta.
     * @exception  DatosException  si se produce cualquier error.
     */
    public InfoPfs consultaDatosMitjaPersonaFisica(InterfaceSesionUsuario isu, String tipoDocumento, String numeroDocumento, String letraDocumento) throws DatosException{
        PersonaFisicaEntidad pfs = null;
        InfoPfs infoPfs = null;
        try {
            pfs = obtienePersona(tipoDocumento, numeroDocumento, letraDocumento, isu);
            if (myLog.isDebugEnabled()) {
                myLog.debug("LA PFS ES :\n " + pfs);
            }
            infoPfs = pfs.getDatosMitjaCom(isu);
            return infoPfs;
        } catch (FinderException fe) {
            return tratarFinderException(tipoDocumento, numeroDocumento, letraDocumento, fe);
        } catch (DatosException de) {
            throw tratarDatosException(tipoDocumento, numeroDocumento, letraDocumento, de);
        } catch (Exception e) {
            throw tratarException(tipoDocumento, numeroDocumento, letraDocumento, e);
        }
    }
    
    /**
     * Devuelve los datos de Mitja Comunicacion de una PFS concreta.
     *
     * @param perCod  Codigo de persona fisica de la PFS que se quiere consultar.
     * @return  InfoPfs con los datos resultado de la consulta. 
     * si el perCod no existe devuelvo un InfoPfs con el error correspondiente
     */
    public InfoPfs consultaDatosMitjaPersonaFisica(InterfaceSesionUsuario isu,String perCod) throws DatosException{
        PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
        InfoPfs infoPfs = null;
        try {
            Map clave = consulta.existeClaveCompuesta(perCod);
            if (clave != null) {
                infoPfs = consultaDatosMitjaPersonaFisica(isu,
                    (String) clave.get("CAM_PFS_TIP_DOC"),
                    (String) clave.get("CAM_PFS_NUM_DOC"),
                    (String) clave.get("CAM_PFS_LET_DOC")
                );
            }else{
                infoPfs =  new InfoPfs();
                infoPfs.addError("NO_EXISTE_PFS");
            }
            return infoPfs;
        } catch (DatosException de) {
            throw tratarDatosException(de, perCod);
        } catch (Exception e) {
            throw tratarException(e, perCod);
        }
    }

     /**
     * Devuelve datos de Inscripcion de una PFS para su enlace a ofertas y registros de demanda.
     *
     * @param tipoDocumento  Tipo documento PFS.
     * @param numeroDocumento  Numero documento PFS.
     * @param letraDocumento  Letra documento PFS.
     * @return  InfoPfs con los datos resultado de la consulta.
     * @exception  DatosException  si se produce cualquier error.
     */
    public InfoPfs consultaPFSInscripcionAbreviadaDemanda(InterfaceSesionUsuario isu, String tipoDocumento, String numeroDocumento, String letraDocumento) throws DatosException{
        PersonaFisicaEntidad pfs = null;
        InfoPfs infoPfs = null;
        try {
            pfs = obtienePersona(tipoDocumento, numeroDocumento, letraDocumento, isu);
            if (myLog.isDebugEnabled()) {
                myLog.debug("LA PFS ES :\n " + pfs);
            }
            infoPfs = pfs.getPFSInscripcionAbreviadaDemanda(isu);
            return infoPfs;
        } catch (FinderException fe) {
            return tratarFinderException(tipoDocumento, numeroDocumento, letraDocumento, fe);
        } catch (DatosException de) {
            throw tratarDatosException(tipoDocumento, numeroDocumento, letraDocumento, de);
        } catch (Exception e) {
            throw tratarException(tipoDocumento, numeroDocumento, letraDocumento, e);
        }
    }
    
    /**
     * Devuelve el valor de Duplicados de una PFS (S si tiene duplicados).
     *
     * @param datos  Objeto InfoPfs con los datos identificativos de la PFS.
     * @return  true si tiene duplicados
     * @exception  DatosException  si se produce cualquier error.
     */
    public boolean existenDuplicados(InfoPfs datos) throws DatosException {
        try {
        	PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(null);
            return consulta.existenDuplicadosPFS(datos);
        } catch (DatosException de) {
            throw tratarDatosException(datos, de);
        } catch (Exception e) {
            throw tratarException(datos, e);
        }
    }  
    
    /**
     * Indica si una PFS tiene duplicados, consultando con la sesion del usuario.
     * @param datos  Objeto InfoPfs con los datos identificativos de la PFS.
     * @return  true si tiene duplicados
     * @throws DatosException  si se produce cualquier error.
     */
    public boolean existenDuplicados(InfoPfs datos, InterfaceSesionUsuario isu) throws DatosException {
        try {
        	PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
            return consulta.existenDuplicadosPFS(datos);
        } catch (DatosException de) {
            throw tratarDatosException(datos, de);
        } catch (Exception e) {
            throw tratarException(datos, e);
        }
    }
    /**
     * Devuelve las relaciones en base al DARDE para una PFS concreta.
     *
     * @param tipoDocumento  Tipo documento PFS.
     * @param numeroDocumento  Numero documento PFS.
     * @param letraDocumento  Letra documento PFS.
     * @return  InfoPfs con los datos resultado de la consulta.
     * @exception  DatosException  si se produce cualquier error.
     */
    public InfoPfs consultaDarde(InterfaceSesionUsuario isu, String tipoDocumento, String numeroDocumento, String letraDocumento) throws DatosException {
        PersonaFisicaEntidad pfs = null;
        InfoPfs infoPfs = null;
        try {
            pfs = obtienePersona(tipoDocumento, numeroDocumento, letraDocumento, isu);
            if (myLog.isDebugEnabled()) {
                myLog.debug("LA PFS ES :\n " + pfs);
            }
            infoPfs = pfs.getDarde(isu);
            return infoPfs;
        } catch (FinderException fe) {
            return tratarFinderException(tipoDocumento, numeroDocumento, letraDocumento, fe);
        } catch (Exception e) {
            throw tratarException(tipoDocumento, numeroDocumento, letraDocumento, e);
        }
    }
    
    //resultante = ArrayList con un infoPfs por cada caso consultado
    public ArrayList emitirDarde(InterfaceSesionUsuario isu, ArrayList datos) throws DatosException{
        if (myLog.isDebugEnabled()) {
            myLog.debug("CONSULTAR DARDE PARA VARIAS PERSONAS FISICA");
        }
        ArrayList resultadoGlobal = new ArrayList();
        try {
			Map hmaux = null;
            InfoPfs resultadoTemp = new InfoPfs();
            
            PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
            boolean tuxedo = UtilesReglas.conexionTuxedo();          
            for (int i = 0; i < datos.size(); i++) {
                hmaux = null;
                Map ocurrencia = (Map)datos.get(i);
                if (myLog.isDebugEnabled()) {
                    myLog.debug("PFS A CONSULTAR DARDE = " + ocurrencia);
                }
                String perCod = recuperaPerCod(consulta, ocurrencia);
                InfoPfs resultado = (InfoPfs)resultadoTemp.clone();
                resultado.putAll(ocurrencia);
                resultado.setInterfaceTV(isu);
                if (perCod.equalsIgnoreCase("-1")){
                    /*
                     * si la PFS no está en BBDD y tuxedo esta levantado
                     * se consulta la PFS completa en SEPE
                     */
                    if (tuxedo) {
                        String tipoDocumento = (String)resultado.get("CAM_PFS_TIP_DOC");
                        String numeroDocumento = (String)resultado.get("CAM_PFS_NUM_DOC");
                        String letraDocumento = (String)resultado.get("CAM_PFS_LET_DOC");
                        hmaux = consultaPersonaFisicaCompletaSepeE(isu, tipoDocumento, numeroDocumento, letraDocumento);
                    }
                }
                else{
                	hmaux = consulta.emitirDarde(perCod);
                }                
                if(hmaux!=null){
                	resultado.putAll(hmaux);
                }else{
                	//si es null es porque no vienen datos se resultados por lo que debemos meter un error al InfoPfs
                	resultado.addError("NO_EXISTE_PFS");
                }
                resultadoGlobal.add(resultado);
            }
        } catch (DatosException de) {
            throw tratarDatosException(null, de);
        } catch (Exception e) {
            throw tratarException(null, e);
        }
        return resultadoGlobal;
    }
    
    
    /**
     * Recupera el codigo de persona fisica a partir de los datos identificativos de una Pfs
     * @param consulta  objeto de consultas de persona fisica
     * @param datosIdentificativos  mapa con tipo, numero y letra de documento o codigo de la PFS
     * @return  codigo de persona fisica de la PFS
     * @throws DatosException  si se produce cualquier error.
     */
    public String recuperaPerCod(PersonaFisicaConsultas consulta, Map datosIdentificativos) throws DatosException {
        try {
            String tipoDocumento = (String)datosIdentificativos.get("CAM_PFS_TIP_DOC");
            String numeroDocumento = (String)datosIdentificativos.get("CAM_PFS_NUM_DOC");
            String letraDocumento = (String)datosIdentificativos.get("CAM_PFS_LET_DOC");
            String perCod = (String)datosIdentificativos.get("CAM_PFS_COD");
            if (perCod != null && !"".equals(perCod.trim())) {
                return perCod;
            }
            return consulta.existePerCod(tipoDocumento, numeroDocumento, letraDocumento);
        } catch (DatosException de) {
            throw tratarDatosException(datosIdentificativos, de);
        } catch (Exception e) {
            throw tratarException(datosIdentificativos, e);
        }
    }
    
    
    public String recuperaPerCod(String tip_doc, String num_doc, String let_doc, InterfaceSesionUsuario isu) throws DatosException {
        PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
        if(existePersonaFisica(tip_doc, num_doc, let_doc, isu)){
            return consulta.existePerCod(tip_doc, num_doc, let_doc);
        }
        return null;        
    }
    
    
    public ArrayList consultaDuplicados(InterfaceSesionUsuario isu, InfoPfs datos) throws DatosException {
        try {
        	PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
            return consulta.consultaDuplicadosPFS(isu, datos);
        } catch (DatosException de) {
            throw tratarDatosException(datos, de);
        } catch (Exception e) {
            throw tratarException(datos, e);
        }
    }

    public ArrayList consultaHistorialesCambioDuplicados(InterfaceSesionUsuario isu, String perCod) throws DatosException, RemoteException{
        try {
        	PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
        	return consulta.consultaHistorialesCambioID(isu, perCod);
        } catch (DatosException de) {
            throw tratarDatosException(perCod, perCod, perCod, de);
        } catch (Exception e) {
            throw tratarException(perCod, perCod, perCod, e);
        }
    }

    public ArrayList consultaPfsCondicionsEspecials(InterfaceSesionUsuario isu, String perCod) throws DatosException, RemoteException {
        try {
        	PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
        	return consulta.consultaPfsCondEspe(isu, perCod);
        } catch (DatosException de) {
            throw tratarDatosException(perCod, perCod, perCod, de);
        } catch (Exception e) {
            throw tratarException(perCod, perCod, perCod, e);
        }
    }

    public ArrayList consultaRelacionesPfsId(InterfaceSesionUsuario isu, String tipo, String letra, String num) throws  DatosException, RemoteException{
        try {
        	PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
            return consulta.consultaRelacionesPfsId(isu, tipo, letra, num);
        } catch (DatosException de) {
            throw tratarDatosException(tipo, letra, num, de);
        } catch (Exception e) {
            throw tratarException(tipo, letra, num, e);
        }
        
    }
    
    
    public List consultaPFSParaProcesosBatch(InterfaceSesionUsuario isu, ArrayList datos) throws DatosException{
        if (myLog.isDebugEnabled()) {
            myLog.debug("CONSULTAR PFS PARA PROCESOS BATCH PARA VARIAS PERSONAS FISICA");
        }
        try {
            PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
            return consulta.consultaProcesosBatch(datos);
        } catch (DatosException de) {
            throw tratarDatosException(null, de);
        } catch (Exception e) {
            throw tratarException(null, e);
        }
    }
    
    
    public InfoPfs consultaGrupoComunicaciones(InterfaceSesionUsuario isu, String perCod, String ofeSec) throws DatosException {
        InfoPfs solucion = new InfoPfs();
        try {
        	PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
            ArrayList resultado = consulta.consultaGrupoComunicaciones(perCod, ofeSec);
            solucion.put("AGR_GRUP_COMU", resultado);
            return solucion;
        } catch (DatosException de) {
            throw tratarDatosException(de, perCod, ofeSec);
        } catch (Exception e) {
            throw tratarException(e, perCod, ofeSec);
        }
    }
}
