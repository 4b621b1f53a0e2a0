package net.zenremex.personaFisica;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;

import local.seguridad.InterfaceSesionUsuario;
import local.util.SicasWM.SicasWorkException;
import local.util.SicasWM.SicasWorkManager;

import net.interfaces.InterfaceInfoProceso;
import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.clases.fecha.FechaException;
import net.zenremex.demanda.EJBFachadaDemanda;
import net.zenremex.demanda.FactoriaDemanda;
import net.zenremex.demanda.util.GestioConsentimentEURESWM;
import net.zenremex.personaFisica.local.PersonaFisicaConsultas;
import net.zenremex.personaFisica.local.PersonaFisicaConsultasMasivas;
import net.obj.InfoComunicaciones;
import net.obj.InfoConsentimentEURES;
import net.obj.InfoDem;
import net.obj.InfoPfs;
import net.util.SicasException;
import org.apache.log4j.Logger;

public class EJBFachadaPersonaFisicaEJB implements SessionBean {
      Logger myLog = Logger.getLogger(this.getClass());
      public BigDecimal[] consultaSiPersIds (BigDecimal lastPerCod, int	limit, InterfaceSesionUsuario isu) throws DatosException, RemoteException {
      	PersonaFisicaConsultasMasivas consulta = new PersonaFisicaConsultasMasivas();
      	BigDecimal[] ret = new BigDecimal[0];
      	try {
      	    ret = consulta.consultaSiPersIds(lastPerCod, limit, isu);
      	} catch (DatosException e) {
            myLog.error("Error al fer la consulta de consultaSiPersIds: ", e);
      	    throw new DatosException("ERROR GENERAL DATOS");
      	}
      	return ret;
      }
      /**
       * Consulta una colección de personas físicas pasándole sus perCods.
       * @param perCods BigDecimal[]
       * @param isu InterfaceSesionUsuario
       * @return List<Map<String, String>>
       * @throws DatosException
       */
      public List<Map<String, String>> consultaSiPersAll (BigDecimal[] perCods, InterfaceSesionUsuario isu) throws DatosException, RemoteException {
      	PersonaFisicaConsultasMasivas consulta = new PersonaFisicaConsultasMasivas();
      	List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
      	try {
      	    ret = consulta.consultaSiPersAll(perCods, isu);
      	} catch (DatosException e) {
            myLog.error("Error al fer la consulta de consultaSiDemaServReciAll: ", e);
      	    throw new DatosException("ERROR GENERAL DATOS");
      	}
      	return ret;
      }

      public InfoConsentimentEURES consultarConsentimentEURES (InterfaceSesionUsuario sesionUsuario, String tipDoc, String numDoc, String letDoc) throws DatosException {

        EJBFachadaDemanda ejbFachadaDem = null ;
        InfoDem infoDem=null;
        InfoConsentimentEURES infoConsentimentEURESLocal=null;

        try {
            ejbFachadaDem = FactoriaDemanda.getFachadaDemanda();
            infoConsentimentEURESLocal = ejbFachadaDem.consultarConsentimentEURES(sesionUsuario, tipDoc, numDoc, letDoc);
        } catch (DatosException de) {
            myLog.error("consultarConsentimentEURES: Se ha producido un error al consultar los datos de consentiment EURES de la demanda con NIF/NIE " + numDoc + letDoc, de);
            throw new DatosException("ERROR GENERAL DATOS");
        } catch (RemoteException re) {
            myLog.error("consultarConsentimentEURES: Se ha producido un error al consultar los datos de consentiment EURES de la demanda con NIF/NIE " + numDoc + letDoc, re);
            throw new DatosException("ERROR GENERAL DATOS");
        } catch (SicasException se) {
            myLog.error("consultarConsentimentEURES: Se ha producido un error al consultar los datos de consentiment EURES de la demanda con NIF/NIE " + numDoc + letDoc, se);
            throw new DatosException("ERROR GENERAL DATOS");
        } finally {
            if (ejbFachadaDem!=null){
             try{
                 ejbFachadaDem.remove();
             }catch(RemoteException | RemoveException e){
               if (myLog.isDebugEnabled()){
                 myLog.error("gestioConsentimentEURES - Se ha producido un error al llamar al método remove() de EJBFachadaDemanda:\n"+e);
               }
               throw tratarException(tipDoc, numDoc, letDoc, e);
             }
            }
          if (myLog.isDebugEnabled()) {
            myLog.debug("gestioConsentimentEURES - Fin tratamiento datos consentimiento EURES al modificar los datos de la persona física");
          }
        }

        return infoConsentimentEURESLocal;

      }

      public InfoDem gestioConsentimentEURES(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesionUsuario, InfoPfs infoPfs, InfoPfs nuevoInfoPfs, boolean inbound) throws DatosException{

        String perTipDoc = null;
        String perNumDoc = null;
        String perLetDoc = null;
        EJBFachadaDemanda ejbFachadaDem = null ;
        InfoDem infoDem=null;
        InfoConsentimentEURES infoConsentimentEURESDemanda=null;
        InfoConsentimentEURES nuevoInfoConsentimentEURES=null;
        boolean confidencialidad= false;
        boolean nuevaConfidencialidad=false;
        boolean esDesactivacion = false;
        boolean esConsienteEURES = false;
        InfoDem infoDemResultado = null;

        if (infoPfs != null && infoPfs.getInterfaceTV() == null){infoPfs.setInterfaceTV(sesionUsuario);}
        if (nuevoInfoPfs.getInterfaceTV() == null){nuevoInfoPfs.setInterfaceTV(sesionUsuario);}
        if (infoPfs!=null && ((infoProceso!=null && infoProceso.getProceso()!=null && infoProceso.getProceso().equalsIgnoreCase("MODIFICACION")) || inbound)){
           try {

              perTipDoc = infoPfs.get("CAM_PFS_TIP_DOC").toString();
              perNumDoc = infoPfs.get("CAM_PFS_NUM_DOC").toString();
              perLetDoc = infoPfs.get("CAM_PFS_LET_DOC").toString();
              confidencialidad = infoPfs.getConfidencialidad();
              nuevaConfidencialidad = nuevoInfoPfs.getConfidencialidad();

              if (myLog.isDebugEnabled()) {
              myLog.debug("gestioConsentimentEURES - Inicio tratamiento datos consentimiento EURES al modificar los datos de la persona física con NIF/NIE "+perNumDoc+perLetDoc);
              }

              if (myLog.isDebugEnabled()) {
              myLog.debug("gestioConsentimentEURES - La confidencialidad de la persona física con NIF/NIE " + perNumDoc + perLetDoc + " ha cambiado de "+ confidencialidad +" a "+ nuevaConfidencialidad );
              }

              //Si ha cambiado la confidencialidad de NO confidencialidad a SI confidencialidad.
              esDesactivacion = (!confidencialidad && nuevaConfidencialidad);
              if (esDesactivacion){

                  if (myLog.isDebugEnabled()) {
                    myLog.debug("gestioConsentimentEURES - Es una desactivación de consentiment EURES. Consultando datos de demanda  del demandante con NIF/NIE " + perNumDoc + perLetDoc);
                  }

                  ejbFachadaDem = FactoriaDemanda.getFachadaDemanda() ;
                  if (ejbFachadaDem != null){
                      //Si el proceso se lanza desde inbound no se pasan módulo ni proceso
                      if (inbound){
                          infoDem =ejbFachadaDem.consultarDemBasica(perTipDoc, perNumDoc, perLetDoc, sesionUsuario, null, null);
                      }else {
                     infoDem = ejbFachadaDem.consultarDemBasica(perTipDoc, perNumDoc, perLetDoc, sesionUsuario, sesionUsuario.getModulo(),sesionUsuario.getProceso() );

                     }

                  }
                  if(infoDem != null){

                      if (myLog.isDebugEnabled()) {
                          myLog.debug("gestioConsentimentEURES - Consultando datos de consentiment EURES del demandante con NIF/NIE " + perNumDoc + perLetDoc);
                        }

                      infoConsentimentEURESDemanda = ejbFachadaDem.consultarConsentimentEURES(sesionUsuario,perTipDoc,perNumDoc,perLetDoc);

                  }
                  if (infoConsentimentEURESDemanda != null && infoConsentimentEURESDemanda.getConsentiment()!=null) {
                      esConsienteEURES = (infoConsentimentEURESDemanda.getConsentiment().contentEquals("1"));

                      if (myLog.isDebugEnabled()) {
                         myLog.debug("gestioConsentimentEURES - El demandante con NIF/NIE " + perNumDoc + perLetDoc + " consiente la difusión de datos con EURES: " + esConsienteEURES);
                      }
                      if (esConsienteEURES){//consentiment = 1

                           if (myLog.isDebugEnabled()){
                              myLog.debug("gestioConsentimentEURES - Gestionando datos de consentiment EURES del demandante con NIF/NIE " + perNumDoc + perLetDoc + " para indicar que no consiente la difusión de datos con EURES");
                           }

                           nuevoInfoConsentimentEURES = new InfoConsentimentEURES();
                           nuevoInfoConsentimentEURES.putAll(infoConsentimentEURESDemanda);

                           nuevoInfoConsentimentEURES.setConsentiment("0");
                           infoDem.setConsentimentEURES(nuevoInfoConsentimentEURES);

                           //En modificación se actualiza por la fachada de demanda; en inbound, mediante el gestor de trabajos.
                           if (infoProceso!=null && infoProceso.getProceso()!=null && infoProceso.getProceso().equalsIgnoreCase("MODIFICACION") ){
                               infoDemResultado = ejbFachadaDem.gestioConsentimentEURES(sesionUsuario,infoDem);
                           }else if (inbound) {
                               GestioConsentimentEURESWM srvWM = new GestioConsentimentEURESWM();
                               srvWM.setIsu(sesionUsuario);
                               srvWM.setInfoDem(infoDem);
                               SicasWorkManager.getInstance().ejecutar(srvWM);
                               infoDemResultado = srvWM.getInfoDem();
                           }
                      }
                  }
              }
              if (myLog.isDebugEnabled()){
                 myLog.debug("gestioConsentimentEURES - Fin tratamiento datos consentimiento EURES al modificar los datos de la persona física con NIF/NIE " + perNumDoc + perLetDoc);
              }

           } catch(SicasException se) {
               if (myLog.isDebugEnabled()){
                  myLog.error("gestioConsentimentEURES - Se ha producido un error al obtener EJBFachadaDemanda:\n"+se);
               }
               throw tratarException(infoPfs, se);
           } catch (RemoteException re){
               if (myLog.isDebugEnabled()){
                  myLog.error("gestioConsentimentEURES - Se ha producido un error al obtener los datos de la demanda:\n"+re);
               }
               throw tratarException(infoPfs, re);
           } catch (DatosException de) {
               throw de;
           } catch (SicasWorkException swe) {
               throw tratarException(infoPfs, swe);
           }
           finally {
              if (ejbFachadaDem!=null){
                 try{
                     ejbFachadaDem.remove();
                 }catch(RemoteException | RemoveException e){
                   if (myLog.isDebugEnabled()){
                     myLog.error("gestioConsentimentEURES - Se ha producido un error al llamar al método remove() de EJBFachadaDemanda:\n"+e);
                   }
                   throw tratarException(infoPfs, e);
                 }
              }

           }
    }

    return infoDemResultado;

  }

  public HashMap consultarCondicioEspecialData(InterfaceSesionUsuario sesionUsuario,
                                               InfoPfs infoPfs,
                                               String codigoColectivo,
                                               String fecha) throws
      DatosException {
    HashMap condicionEspecialResultado = null;
    try {
      String tipoDocumento = (String) infoPfs.get("CAM_PFS_TIP_DOC");
      String numeroDocumento = (String) infoPfs.get("CAM_PFS_NUM_DOC");
      String letraDocumento = (String) infoPfs.get("CAM_PFS_LET_DOC");

      if (myLog != null && myLog.isDebugEnabled()) {
        myLog.debug("consultarCondicioEspecialData() - Inicio de consulta para comprobar si la persona física con NIF/NIE " + numeroDocumento + letraDocumento + " tenía una condición especial para el colectivo " + codigoColectivo + " en la fecha " + fecha + "...");
      }

      if (infoPfs == null) {
        throw new DatosException("NO_EXISTE_PFS");
      } else {
        if (!infoPfs.getExiste()) {
          throw new DatosException("NO_EXISTE_PFS");
        }
      }

      if (codigoColectivo == null || codigoColectivo.isEmpty()) {
        throw new DatosException("ERROR GENERAL DATOS");
      }

      if (fecha == null || fecha.isEmpty()) {
        throw new DatosException("ERROR GENERAL DATOS");
      }

      infoPfs = getDatosPersonalesYConf(sesionUsuario, tipoDocumento, numeroDocumento, letraDocumento);

      List erroresPfs = infoPfs.getErrores();
      if (erroresPfs != null && !erroresPfs.isEmpty()) {

        if (myLog != null && myLog.isDebugEnabled()) {
          myLog.debug("consultarCondicioEspecialData() - Se han producido errores al consultar los datos de la persona física con NIF/NIE " + numeroDocumento + letraDocumento);
        }

        throw new DatosException("NO_EXISTE_PFS");

      }

      if (infoPfs.tieneCondicionesEspeciales_Si_Protegidas()) {
        if (!sesionUsuario.esTutor()) {

          if (myLog != null && myLog.isDebugEnabled()) {
            myLog.debug("consultarCondicioEspecialData() - El usuario no es tutor y no puede consultar los datos de la persona física con NIF/NIE " + numeroDocumento + letraDocumento + " que tiene condiciones especiales");
          }

          throw new DatosException("PFS_COND_ESP_TUTOR_OBLIGATORIO");
        }
      }

      List condicionesEspeciales = infoPfs.getCondicionesEspeciales();
      if (condicionesEspeciales != null && !condicionesEspeciales.isEmpty()) {

        Iterator condicionesEspecialesIterator = condicionesEspeciales.iterator();
        while (condicionesEspecialesIterator.hasNext() &&
               condicionEspecialResultado == null) {
          HashMap condicionEspecial = (HashMap)condicionesEspecialesIterator.next();

          String condicionEspecialCodigoColectivo = (String)condicionEspecial.get("CAM_PFS_COD_COL_PRO");
          String condicionEspecialFechaInicial = (String)condicionEspecial.get("CAM_PFS_FEC_INI_COL_PRO");
          String condicionEspecialFechaReal = (String)condicionEspecial.get("CAM_PFS_FEC_REAL_COL_PRO");
          String condicionEspecialFormaAcreditacion = (String)condicionEspecial.get("CAM_PFS_FORM_ACRED_COL_PRO");

          boolean esActiva = ( new Fecha(fecha).comparaFechas( new Fecha(condicionEspecialFechaReal), false ) >= 0 );

          if (condicionEspecialCodigoColectivo.contentEquals(codigoColectivo) &&
              esActiva) {
            condicionEspecialResultado = new HashMap();
            condicionEspecialResultado.put("CAM_PFS_HIS_COL_PRO_IND",
                                           condicionEspecialCodigoColectivo);
            condicionEspecialResultado.put("CAM_PFS_HIS_COL_PRO_FEC_INI",
                                           condicionEspecialFechaInicial);
            condicionEspecialResultado.put("CAM_PFS_HIS_COL_PRO_FEC_REAL",
                                           condicionEspecialFechaReal);
            condicionEspecialResultado.put("CAM_PFS_HIS_FOR_ACR",
                                           condicionEspecialFormaAcreditacion);
            condicionEspecialResultado.put("CAM_PFS_HIS_COL_PRO_UAG", null);
            condicionEspecialResultado.put("CAM_PFS_HIS_COL_PRO_USU", null);
            condicionEspecialResultado.put("CAM_PFS_HIS_AUD_DML", null);
            if (myLog != null && myLog.isDebugEnabled()) {
              myLog.debug("consultarCondicioEspecialData() - Se ha encontrado la condición especial para el colectivo " + condicionEspecialCodigoColectivo + " con inicio en la fecha " + condicionEspecialFechaReal);
            }
          }

        }

      }

      // Si no está entre las condiciones actuales, se busca en el histórico
      if (condicionEspecialResultado == null) {

        InfoComunicaciones infoComunicaciones = consultarHistorialProtegitLocal(
            tipoDocumento, numeroDocumento, letraDocumento, "CAM_PFS_SEL_HIST_COND_ESPE", null, fecha, codigoColectivo, sesionUsuario);

        condicionesEspeciales = (ArrayList)infoComunicaciones.get(
            "AGR_HIS_COL_PRO_PFS_CONSULTADOS");

        if (condicionesEspeciales != null && !condicionesEspeciales.isEmpty()) {

          if (infoComunicaciones.getErrores() == null ||
              infoComunicaciones.getErrores().isEmpty()) {
            HashMap condicionEspecial = (HashMap)condicionesEspeciales.get(0);

            String condicionEspecialCodigoColectivo = (String)condicionEspecial.get("CAM_PFS_HIS_COL_PRO_IND");
            String condicionEspecialFechaInicial = (String)condicionEspecial.get("CAM_PFS_HIS_COL_PRO_FEC_INI");
            String condicionEspecialFechaReal = (String)condicionEspecial.get("CAM_PFS_HIS_COL_PRO_FEC_REAL");
            String condicionEspecialFormaAcreditacion = (String)condicionEspecial.get("CAM_PFS_HIS_FOR_ACR");
            String condicionEspecialUAG = (String)condicionEspecial.get("CAM_PFS_HIS_COL_PRO_UAG");
            String condicionEspecialUsuarioAUD = (String)condicionEspecial.get("CAM_PFS_HIS_COL_PRO_USU");
            String condicionEspecialOperacionAUD = (String)condicionEspecial.get("CAM_PFS_HIS_AUD_DML");

            boolean esActiva = ("I".contentEquals(condicionEspecialOperacionAUD) ||
                                "U".contentEquals(condicionEspecialOperacionAUD));

            if (esActiva) {
              condicionEspecialResultado = new HashMap();
              condicionEspecialResultado.put("CAM_PFS_HIS_COL_PRO_IND",
                                             condicionEspecialCodigoColectivo);
              condicionEspecialResultado.put("CAM_PFS_HIS_COL_PRO_FEC_INI",
                                             condicionEspecialFechaInicial);
              condicionEspecialResultado.put("CAM_PFS_HIS_COL_PRO_FEC_REAL",
                                             condicionEspecialFechaReal);
              condicionEspecialResultado.put("CAM_PFS_HIS_FOR_ACR",
                                             condicionEspecialFormaAcreditacion);
              condicionEspecialResultado.put("CAM_PFS_HIS_COL_PRO_UAG",
                                             condicionEspecialUAG);
              condicionEspecialResultado.put("CAM_PFS_HIS_COL_PRO_USU",
                                             condicionEspecialUsuarioAUD);
              condicionEspecialResultado.put("CAM_PFS_HIS_AUD_DML",
                                             condicionEspecialOperacionAUD);
              if (myLog != null && myLog.isDebugEnabled()) {
                myLog.debug("consultarCollectiuEspecialData() - Se ha encontrado en el histórico de condiciones especiales el colectivo " + condicionEspecialCodigoColectivo + " con inicio en la fecha " + condicionEspecialFechaReal);
              }
            }
          }
        }
      }

      if (myLog != null && myLog.isDebugEnabled()) {
        myLog.debug("consultarCondicioEspecialData() - Fin consulta para comprobar si la persona física con NIF/NIE " + numeroDocumento + letraDocumento + " tenía una condición especial para el colectivo " + codigoColectivo + " en la fecha " + fecha + "...");
      }

      return condicionEspecialResultado;

    } catch (DatosException de) {
      throw tratarDatosException(infoPfs, de);
    } catch (FechaException fe) {
      throw tratarException(infoPfs, fe);
    }
  }

  public Boolean isAccesoProtegidasSinRestriccion (String modulo, String proceso, String clave, InterfaceSesionUsuario isu) throws DatosException {
      Boolean retorno = null;
      PersonaFisicaConsultas pfsCons = new PersonaFisicaConsultas(isu);
      String ret = pfsCons.isAccesoProtegidasSinRestriccion(modulo, proceso, clave, isu);
      if (ret!=null) {
          retorno = new Boolean(ret);
      }
      return retorno;
  }
  public Boolean isAccesoProtegidasRestriccionTotal (String modulo, String proceso, String clave, InterfaceSesionUsuario isu) throws DatosException {
      Boolean retorno = null;
      PersonaFisicaConsultas pfsCons = new PersonaFisicaConsultas(isu);
      String ret = pfsCons.isAccesoProtegidasRestriccionTotal(modulo, proceso, clave, isu);
      if (ret!=null) {
          retorno = new Boolean(ret);
      }
      return retorno;
  }
}
