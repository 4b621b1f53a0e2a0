package net.zenremex.personaFisica;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;

import local.seguridad.InterfaceSesionUsuario;
import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.personaFisica.local.PersonaFisicaAltas;
import net.zenremex.personaFisica.local.PersonaFisicaConsultas;
import net.obj.InfoComunicaciones;
import net.obj.InfoPfs;
import net.obj.UtilesInfo;
import net.servidor.comunes.UtilesServidorReglas;
import net.servidor.util.UtilsServidor;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class EJBFachadaPersonaFisicaEJB implements SessionBean {
    
    Logger myLog = Logger.getLogger(this.getClass());
    
    /**
     * Modifica la activacion de la persona fisica
     * @param isu InterfaceSesionUsuario
     * @param datos InfoPfs
     * @return InfoPfs
     * @throws DatosException de negocio
     */
    public InfoPfs modificaActivacionPersonaFisica(InterfaceSesionUsuario isu, InfoPfs datos) throws DatosException {
        return activaPersonaFisica(isu, datos);
    }
    
    public InfoPfs activaPersonaFisica(InterfaceSesionUsuario isu, InfoPfs datos, boolean soloLocal) throws DatosException {
        if(myLog.isDebugEnabled()){
            myLog.debug("activaPersonaFisica - datos:"+datos);
        }
        PersonaFisicaEntidad pfs = null;
        PersonaFisicaAltas alta = new PersonaFisicaAltas(isu);
        InfoPfs resultado = null;
        try {
            /**
             * La fecha de actualizacion NOT se deja con la fecha del sistema
             * y la hora a cero.
             */
            if (datos.esRellenoDomNot()) {
                Fecha f = UtilesServidorReglas.getFechaSistema();
                f.ponerHoraMinuto(0, 0);
                datos.put("CAM_PFS_FEC_ACT_DOM_NOT", f.fechaAString());
             }
            datos.put("CAM_PFS_FEC_DES", null);
            datos.put("CAM_PFS_CON_POL", "N");
            datos.put("CAM_PFS_CON_TGS", "N");
            if (!soloLocal) {
                resultado = activaRemoto(isu, datos);
            } else {
                resultado = new InfoPfs();
                resultado.putAll(datos);
            }
            
            if (resultado.getErrores() == null || resultado.getErrores().isEmpty() || ((resultado.getErrores().size() == 1) && resultado.getErrores().get(0).equals("TUXEDO DESACTIVADO"))) {
                ArrayList alCondEspe = new ArrayList();
                alCondEspe = UtilsServidor.tratamientoCollectiusProtegits(isu,(String)resultado.get("CAM_PFS_IND_CONF"),(ArrayList)resultado.getCondicionesEspeciales(),datos);
                /**
                 * Guardamos como condiciones especiales de la persona fisica las del protegit
                 */
                resultado.setCondicionesEspeciales(alCondEspe);
                datos.putAll(resultado);

                String tipoNuevo = (String)datos.get("TIPO_DOCUMENTO_IDENTIDAD_NUEVO");
                String docNuevo = (String)datos.get("NUMERO_DOCUMENTO_IDENTIDAD_NUEVO");
                String letraNuevo = (String)datos.get("LETRA_DOCUMENTO_IDENTIDAD_NUEVO");
                if (tipoNuevo != null && docNuevo != null && letraNuevo != null) {
                    datos.remove("TIPO_DOCUMENTO_IDENTIDAD_NUEVO");
                    datos.remove("NUMERO_DOCUMENTO_IDENTIDAD_NUEVO");
                    datos.remove("LETRA_DOCUMENTO_IDENTIDAD_NUEVO");
                    if (existePersonaFisica((String) datos.get("CAM_PFS_TIP_DOC_ANT"), 
                                            (String) datos.get("CAM_PFS_NUM_DOC_ANT"), 
                                            (String) datos.get("CAM_PFS_LET_DOC_ANT"),
                                             isu)) {
                        pfs = obtienePersona((String) datos.get("CAM_PFS_TIP_DOC_ANT"), 
                                             (String) datos.get("CAM_PFS_NUM_DOC_ANT"), 
                                             (String) datos.get("CAM_PFS_LET_DOC_ANT"), 
                                             isu);
                    } else { // Alta del cambio de identificador y consulta con el identificador nuevo
                        alta.altaHistorialCambioIdentificador(datos , isu);
                        pfs = obtienePersona((String) datos.get("CAM_PFS_TIP_DOC"), 
                                             (String) datos.get("CAM_PFS_NUM_DOC"), 
                                             (String) datos.get("CAM_PFS_LET_DOC"), 
                                             isu);
                    }
                } else {
                    pfs = obtienePersona((String) datos.get("CAM_PFS_TIP_DOC"), 
                                         (String) datos.get("CAM_PFS_NUM_DOC"), 
                                         (String) datos.get("CAM_PFS_LET_DOC"), 
                                         isu);
                }
                if(myLog.isDebugEnabled()){
                    myLog.debug("activaPersonaFisica - antes de activar:"+datos);
                }
                pfs.activaPersonaFisica(isu, datos);
                if(myLog.isDebugEnabled()){
                    myLog.debug("activaPersonaFisica - activada");
                }
                resultado = pfs.getPersonaFisicaCompleta(isu);
                //Borrar mi historial de confidencialidad y incluir el del protegit
                //Borrar mi historial de CONDICIONES ESPECIALES y incluir el del protegit
                reemplazaHistorialesPfs(isu,resultado);
            }
            if(myLog.isDebugEnabled()){
                myLog.debug("activaPersonaFisica - datos retornados:"+resultado);
            }

            if(myLog.isDebugEnabled()){
                myLog.debug("Esto es lo que se retorna a reglas\n\n");
            }
            UtilesInfo.mostrar(resultado);

            return resultado;

        } catch (DatosException de){
            throw tratarDatosException(datos, de);
        } catch (FinderException fe) {
            return tratarFinderException(resultado, fe);
        } catch (Exception e) {
            throw tratarException(datos, e);
        }        
    }
    
    public InfoPfs activaPersonaFisica(InterfaceSesionUsuario isu, InfoPfs datos) throws DatosException {
        return activaPersonaFisica(isu, datos, false);
    }
    
 
    // Traduce el indicador de actividad remoto al local: "N" pasa a "D", el resto a "I"
    private List adaptarALocal_HistCondEspeRemoto(List alHistCE) throws Exception{
        
        ArrayList alRetorno = new ArrayList();
        
        try{
            if (alHistCE != null && !alHistCE.isEmpty() && alHistCE.size() > 0)
            {
                HashMap hmLocal = new HashMap();
                for (int i=0;i<alHistCE.size();i++)
                {
                    hmLocal = (HashMap)alHistCE.get(i);
                    String sIndAct = (String)hmLocal.get("CAM_PFS_HIS_COL_PRO_IND_ACT");
                    String newIndAct;
                    if(sIndAct != null && sIndAct.equals("N"))
                        newIndAct = "D";
                    else
                        newIndAct = "I";
                        
                    hmLocal.put("CAM_PFS_HIS_COL_PRO_IND_ACT", newIndAct);
                    alRetorno.add(hmLocal);
                }
            }
            return alRetorno;
        }catch(Exception e){
            throw e;
        }
    }
    

    private void reemplazaHistorialesPfs(InterfaceSesionUsuario isu,InfoPfs dades) throws Exception
    {
      try{
          String perTipDoc = (String) dades.get("CAM_PFS_TIP_DOC");
          String perNumDoc = (String) dades.get("CAM_PFS_NUM_DOC");
          String perLetDoc = (String) dades.get("CAM_PFS_LET_DOC");
        
          // RECUPERAR HISTORIAL CONDESP REMOTO
          boolean hayHistCERemoto = false;
          
          InfoComunicaciones infoComCE = this.consultarHistorialProtegitRemot(perTipDoc, perNumDoc, perLetDoc, "CAM_PFS_SEL_HIST_COND_ESPE", null, null, null,isu, null, null);
          
          if(infoComCE.getErrores() != null && !infoComCE.getErrores().isEmpty()){
              List erroresInfoComCE = infoComCE.getErrores();
              if(!(erroresInfoComCE != null && (erroresInfoComCE.size() == 1) && erroresInfoComCE.contains("PFS_NO_EXISTE_HISTORIAL_COND_ESPECIALES")))
                  dades.getErrores().addAll(erroresInfoComCE);
          }else{
              hayHistCERemoto = true;
          }
          
          // RECUPERAR HISTORIAL CONFIDENCIALIDAD REMOTO
          boolean hayHistConfRemoto = false;          
          
          InfoComunicaciones infoComConf = this.consultarHistorialProtegitRemot(perTipDoc, perNumDoc, perLetDoc, "CAM_PFS_SEL_HIST_CONFIDEN", null, null, null, isu, null, null);

          if(infoComConf.getErrores() != null && !infoComConf.getErrores().isEmpty()){
              List erroresInfoCom = infoComConf.getErrores();
              if(!(erroresInfoCom != null && (erroresInfoCom.size() == 1) && erroresInfoCom.contains("PFS_NO_EXISTE_HISTORIAL_CONFIDENCIALIDAD")))
                  dades.getErrores().addAll(erroresInfoCom);
          }else{
              hayHistConfRemoto = true;
          }          
          
          //Borrar información anterior que tenia nuestro historial de condiciones especiales
          this.borraHistorialesCondEspe(isu, dades);
          if(hayHistCERemoto)
          {
              List llistaHistCE = (List)infoComCE.get("AGR_HIS_COL_PRO_PFS_CONSULTADOS");
              if(llistaHistCE != null && !llistaHistCE.isEmpty() && llistaHistCE.size() > 0)
                  this.insertarHistorialCondicionesEspeciales (isu, llistaHistCE, dades, isu.getIdUsuario(), isu.getCodigoUAGEntidadGestora());
          }
          
          //Borrar información anterior que tenia nuestro historial de confidencialidad
          this.borraHistorialesConf(isu, dades);
          if(hayHistConfRemoto)
          {
              List llistaHistConf = (List)infoComConf.get("AGR_HIS_CONF_PFS_CONSULTADOS");
              if(llistaHistConf != null && !llistaHistConf.isEmpty() && llistaHistConf.size() > 0)
                  this.insertarHistorialConidencialidad (isu, llistaHistConf, dades, isu.getIdUsuario(), isu.getCodigoUAGEntidadGestora());
          }
          
      }catch(Exception e)
      {
        throw e;
      }
    }

    public InfoPfs desactivaPersonaFisica(InterfaceSesionUsuario isu, InfoPfs datos) throws DatosException {
        InfoPfs resultado = null;
        PersonaFisicaEntidad pfs = null;
        try {
            resultado = desactivaRemoto(isu, datos);
            
            if (resultado.getErrores() == null || resultado.getErrores().isEmpty() || ((resultado.getErrores().size() == 1) && resultado.getErrores().get(0).equals("TUXEDO DESACTIVADO"))) {
                pfs = obtienePersona((String) resultado.get("CAM_PFS_TIP_DOC"), (String) resultado.get("CAM_PFS_NUM_DOC"), (String) resultado.get("CAM_PFS_LET_DOC"), isu);
                pfs.desactivaPersonaFisica(isu, datos);
                resultado = pfs.getPersonaFisicaCompleta(isu);
            }
            if(myLog.isDebugEnabled()){
                myLog.debug("Esto es lo que se retorna a reglas\n\n");
            }
            UtilesInfo.mostrar(resultado);
            
            return resultado;
            
        } catch (DatosException de){
            throw tratarDatosException(datos, de);
        } catch (FinderException fe) {
            return tratarFinderException(resultado, fe);
        } catch (Exception e) {
            throw tratarException(datos, e);
        }  
    }
    
    public boolean existePersonaFisica(String tipoDocumento, String numeroDocumento, String letraDocumento) throws DatosException {
        
        try {
            PersonaFisicaConsultas consulta  = new PersonaFisicaConsultas(null);
            String clave = consulta.existePerCod(tipoDocumento, numeroDocumento, letraDocumento);
            if (!clave.equals("-1")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            throw tratarException(tipoDocumento, numeroDocumento, letraDocumento, e);
        }
    }
    
    public boolean existePersonaFisica(String tipoDocumento, String numeroDocumento, String letraDocumento, InterfaceSesionUsuario isu) throws DatosException {
        
        try {
            PersonaFisicaConsultas consulta  = new PersonaFisicaConsultas(isu);
            String clave = consulta.existePerCod(tipoDocumento, numeroDocumento, letraDocumento);
            if (!clave.equals("-1")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            throw tratarException(tipoDocumento, numeroDocumento, letraDocumento, e);
        }
    }
    
    public boolean existePersonaFisica(String perCod) throws DatosException {
        try {
            PersonaFisicaConsultas consulta  = new PersonaFisicaConsultas(null);
            Map clave = consulta.existeClaveCompuesta(perCod);
            if (clave == null) {
                return false;
            } else {
                return true;
            }
        } catch (DatosException de){
            throw tratarDatosException(de, perCod);
        } catch(Exception e) {
            throw tratarException(e, perCod);
        }
    }
    
    public boolean existePersonaFisica(String perCod, InterfaceSesionUsuario isu) throws DatosException {
        try {
            PersonaFisicaConsultas consulta  = new PersonaFisicaConsultas(isu);
            Map clave = consulta.existeClaveCompuesta(perCod);
            if (clave == null) {
                return false;
            } else {
                return true;
            }
        } catch (DatosException de){
            throw tratarDatosException(de, perCod);
        } catch(Exception e) {
            throw tratarException(e, perCod);
        }
    }
    
    public boolean estaActiva(String tipoDocumento, String numeroDocumento, String letraDocumento) throws DatosException {
        PersonaFisicaEntidad pfs = null;
        try {
            pfs = obtienePersona(tipoDocumento, numeroDocumento, letraDocumento, null);
            return pfs.getActiva();
        } catch (FinderException fe) {
            throw tratarDatosException(tipoDocumento, numeroDocumento, letraDocumento, new DatosException("NO_EXISTE_PFS"));
        } catch (Exception e) {
            throw tratarException(tipoDocumento, numeroDocumento, letraDocumento, e);
        }
    }
    
    public boolean estaActiva(String tipoDocumento, String numeroDocumento, String letraDocumento, InterfaceSesionUsuario isu) throws DatosException {
        PersonaFisicaEntidad pfs = null;
        try {
            pfs = obtienePersona(tipoDocumento, numeroDocumento, letraDocumento, isu);
            return pfs.getActiva();
        } catch (FinderException fe) {
            throw tratarDatosException(tipoDocumento, numeroDocumento, letraDocumento, new DatosException("NO_EXISTE_PFS"));
        } catch (Exception e) {
            throw tratarException(tipoDocumento, numeroDocumento, letraDocumento, e);
        }
    }
    
    public InfoPfs consultaPersonaFisicaCompleta(InterfaceSesionUsuario isu, String tipoDocumento, String numeroDocumento, String letraDocumento) throws DatosException {
        PersonaFisicaEntidad pfs = null;
        InfoPfs infoPfs = null;
        try {
            pfs = obtienePersona(tipoDocumento, numeroDocumento, letraDocumento, isu);
            infoPfs = pfs.getPersonaFisicaCompleta(isu);
            return infoPfs;
        } catch (FinderException fe) {
            infoPfs = new InfoPfs();
            infoPfs.setProcedencia("");
            return tratarFinderException(infoPfs, fe);
        } catch (DatosException de) {
            throw tratarDatosException(tipoDocumento, numeroDocumento, letraDocumento, de);
        } catch (Exception e) {
            throw tratarException(tipoDocumento, numeroDocumento, letraDocumento, e);
        }
    }
    
    public boolean existeGrupoComunicaciones(InterfaceSesionUsuario isu, String perCod, String ofeSec, String tipPlan) throws DatosException {
        try{
            PersonaFisicaConsultas consulta  = new PersonaFisicaConsultas(isu);
            return consulta.existeGrupoComunicaciones(perCod, ofeSec, tipPlan);
        }catch (DatosException de){
            if(myLog.isEnabledFor(Level.ERROR)) myLog.error("Error en consultar el grup de comunicacions. PER_COD = "+perCod+"OFE_SEC = "+ofeSec+ " COM_TIP_PLAN = "+tipPlan, de);
            throw de;
        }catch(Exception e){
            if(myLog.isEnabledFor(Level.ERROR)) myLog.error("Error en consultar el grup de comunicacions. PER_COD = "+perCod+"OFE_SEC = "+ofeSec+ " COM_TIP_PLAN = "+tipPlan, e);
            throw new DatosException("ERROR GENERAL DATOS");
        }        
    }
    
    public ArrayList existeGrupoComunicacionesMasivo(InterfaceSesionUsuario isu, ArrayList datosPfs) throws DatosException {
        String szPerCod="",szOfeSec="",szComTipPlan="";
        try{
            ArrayList listaCandidatos = new ArrayList();
            InfoPfs oInfoPfs; 
            for (int i=0;i<datosPfs.size();i++) {
                oInfoPfs = (InfoPfs)datosPfs.get(i);
                if (oInfoPfs != null)
                {
                    szPerCod = (String)oInfoPfs.get("CAM_PFS_COD");
                    szOfeSec = (String)oInfoPfs.get("CAM_OFE_IDE_OFE_BDA");
                    szComTipPlan = (String)oInfoPfs.get("CAM_PFS_COM_TIP_PLAN");
                    if (this.existeGrupoComunicaciones(isu, szPerCod, szOfeSec, szComTipPlan))
                        oInfoPfs.put("EXISTE_GRUPO", "S");
                    else
                        oInfoPfs.put("EXISTE_GRUPO", "N");
                    
                    listaCandidatos.add(oInfoPfs);
                }
            }
            
            return listaCandidatos;
            
        }catch (DatosException de){
            if(myLog.isEnabledFor(Level.ERROR)) myLog.error("Error en consultar el grup de comunicacions. PER_COD = "+szPerCod+"OFE_SEC = "+szOfeSec+ " COM_TIP_PLAN = "+szComTipPlan, de);
            throw de;
        }
    }    
 
    
}
