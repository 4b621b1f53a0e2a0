package net.zenremex.personaFisica;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import local.seguridad.InterfaceSesionUsuario;
import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.personaFisica.local.PersonaFisicaAltas;
import net.zenremex.personaFisica.local.PersonaFisicaConsultas;
import net.zenremex.personaFisica.util.UtilidadesDatos;
import net.obj.InfoPfs;
import net.obj.UtilesInfo;
import net.servidor.comunes.UtilesServidorReglas;
import org.apache.log4j.Logger;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import javax.ejb.RemoveException;
import local.util.FactoriaConexiones;
import local.util.SicasWM.SicasWorkException;
import local.util.SicasWM.SicasWorkManager;
import net.interfaces.InterfaceInfoProceso;
import net.obj.InfoAgrupacionPFS;
import net.obj.InfoComunicaciones;
import net.obj.InfoConsentimentEURES;
import net.obj.InfoDem;
import net.obj.InfoItinServer;
import net.obj.InfoList;
import net.obj.InfoProceso;
import net.servidor.reglas.dem.UtilesServidorDemAgenda;
import net.servidor.reglas.dem.itineraris.utiles.ItinerarisDemFactory;
import net.servidor.util.UtilsServidor;
import net.servidor.util.eecc.ConsultasPfs;
import net.servidor.util.eecc.MantenPfs;
import net.util.DeepClone;
import net.util.SicasException;
import net.util.StringUtils;
import net.util.comunes.UtilesReglas;
import net.util.datos.ordenacion.OrdenadorFecha;
import net.util.datos.ordenacion.OrdenadorString;
import net.util.dem.UtilesDem;
import net.zenremex.candidato.FachadaCandidato;
import net.zenremex.clases.fecha.FechaException;
import net.zenremex.comunicaciones.EquivalenciasSispeSicas;
import net.zenremex.comunicaciones.InterfaceServicioComunicaciones;
import net.zenremex.comunicaciones.SicasWatchDog;
import net.zenremex.demanda.EJBFachadaDemanda;
import net.zenremex.demanda.FactoriaDemanda;
import net.zenremex.demanda.util.GestioConsentimentEURESWM;
import net.zenremex.personaFisica.agrupacion.helper.FusioDades;
import net.zenremex.personaFisica.agrupacion.interfaces.AgrupacionDAO;
import net.zenremex.personaFisica.agrupacion.interfaces.AgrupacionRemoto;
import net.zenremex.personaFisica.agrupacion.local.AgrupacionDAOImpl;
import net.zenremex.personaFisica.agrupacion.remoto.AgrupacionRemotoImpl;
import net.zenremex.personaFisica.local.PersonaFisica;
import net.zenremex.personaFisica.local.PersonaFisicaBorrados;
import net.zenremex.personaFisica.local.PersonaFisicaConsultasMasivas;
import net.zenremex.personaFisica.local.PersonaFisicaModificacion;
import org.apache.log4j.Level;

@SuppressWarnings("rawtypes")
public class EJBFachadaPersonaFisicaEJB implements SessionBean {
  // ~ Logging
  Logger myLog = Logger.getLogger(this.getClass());

  // ~ Instance fields
  private SessionContext ctx;

  public void ejbActivate() {}

  public void ejbPassivate() {}

  public void ejbRemove() {}

  public void setSessionContext(SessionContext ctx) {
    this.ctx = ctx;
  }

  public void ejbCreate() {} // end:ejbCreate

  // methods
  // -----------------------------------------------------------------------------------------
  // --------------------------------------------------------------METODOS AUXILIARES

  /**
   * Solo deja constancia en el log de la inicializacion de la fachada.
   */
  private void inicializaInterfaceHome() {
    if (myLog.isDebugEnabled()) {
      myLog.debug("-------------------------------- INICIALIZANDO EL FACHADA_PFS");
    }
  } // end:inicializaInterfaceHome

  /**
   * Compone una descripcion del identificador de la pfs (documento y codigo).
   */
  private String obtDescripcionIdPfs(Map datos) {
    String descripcion = "";

    if (datos != null) {
      if (datos.get("CAM_PFS_TIP_DOC") != null) {
        descripcion =
          (String) datos.get("CAM_PFS_TIP_DOC") + (String) datos.get("CAM_PFS_NUM_DOC") +
          (String) datos.get("CAM_PFS_LET_DOC");
      }

      if (datos.get("CAM_PFS_COD") != null) {
        descripcion = descripcion + " -> " + (String) datos.get("CAM_PFS_COD");
      }
    }

    return descripcion;
  } // end:obtDescripcionIdPfs

  private PersonaFisicaEntidad obtienePersona(String tipo, String numero, String letra,
                                              InterfaceSesionUsuario isu) throws FinderException {
    inicializaInterfaceHome();

    PersonaFisicaEntidad pfs;

    if (myLog.isDebugEnabled()) {
      myLog.debug("OBTENIENDO LA PFS" + tipo + numero + letra);
    }

    pfs = new PersonaFisicaEntidad(tipo, numero, letra, isu);

    return pfs;
  } // end:obtienePersona

  /**
   * Obtiene una persona fisica dados sus identificadores.
   * @param con La conexion a utilizar.
   * @param tipo Tipo de documento.
   * @param numero Numero de documento.
   * @param letra Letra del documento.
   * @return La entidad de la persona fisica.
   * @throws FinderException
   */
  private PersonaFisicaEntidad obtienePersona(Connection con, String tipo, String numero,
                                              String letra) throws FinderException {
    inicializaInterfaceHome();

    PersonaFisicaEntidad pfs;

    if (myLog.isDebugEnabled()) {
      myLog.debug("OBTENIENDO LA PFS" + tipo + numero + letra);
    }

    pfs = new PersonaFisicaEntidad(con, tipo, numero, letra);

    return pfs;
  } // end:obtienePersona

  /**
   * @param   isu
   * @param   datos
   * @return  InfoPfs
   */
  public InfoPfs altaPersonaFisica(InterfaceSesionUsuario isu,
                                   InfoPfs datos) throws DatosException {
    InfoPfs resultado;

    try {
      resultado = altaRemoto(isu, datos);

      if ((resultado.getErrores() == null) || resultado.getErrores().isEmpty() ||
          ((resultado.getErrores().size() == 1) &&
           resultado.getErrores().get(0).equals("TUXEDO DESACTIVADO"))) {
        inicializaInterfaceHome();

        if (myLog.isDebugEnabled()) {
          myLog.debug("LOS DATOS A INSERTAR (despues de la activacion) SON " +
                      resultado);
        }

        PersonaFisicaEntidad pfs = new PersonaFisicaEntidad();
        pfs.create(isu, resultado);
        // Obtenemos la persona fisica
        resultado = pfs.getPersonaFisicaCompleta(isu);
      } // end if
    } catch (CreateException ce) {
      throw tratarCreateException(datos, ce);
    } catch (DatosException de) {
      throw tratarDatosException(datos, de);
    } catch (Exception e) {
      throw tratarException(datos, e);
    } // end try/catch/catch/catch

    return resultado;
  } // end:altaPersonaFisica

  /**
   * @param   isu
   * @param   datos
   * @return  InfoPfs
   */
  public InfoPfs altaLocalPersonaFisica(InterfaceSesionUsuario isu,
                                        InfoPfs datos) throws DatosException {
    inicializaInterfaceHome();

    if (myLog.isDebugEnabled()) {
      myLog.debug("LOS DATOS A INSERTAR (despues de la activacion) SON " + datos);
    }

    PersonaFisicaEntidad pfs = new PersonaFisicaEntidad();

    try {
      pfs.create(isu, datos);
      // Obtenemos la persona fisica
      datos = pfs.getPersonaFisicaCompleta(isu);
    } catch (CreateException ce) {
      throw tratarCreateException(datos, ce);
    } // end:try/catch

    return datos;
  } // end:altaLocalPersonaFisica

  /**
   * Método que da de alta una persona fisica con Inscripcion abreviada de demanda
   * @param   isu InterfaceSesionUsuario
   * @param   datos Datos PFS a insertar
   * @return  InfoPfs
   */
  public InfoPfs altaPersonaFisicaInscAbreviadaDemanda(InterfaceSesionUsuario isu,
                                                       InfoPfs datos) throws DatosException {
    InfoPfs resultado;

    try {
      resultado = altaRemoto(isu, datos);

      if ((resultado.getErrores() == null) || resultado.getErrores().isEmpty() ||
          ((resultado.getErrores().size() == 1) &&resultado.getErrores().get(0).equals("TUXEDO DESACTIVADO"))) {
        inicializaInterfaceHome();

        if (myLog.isDebugEnabled()) {
          myLog.debug("LOS DATOS A INSERTAR (despues de la activacion) SON " +
                      resultado);
        }

        PersonaFisicaEntidad pfs = new PersonaFisicaEntidad();
        pfs.create(isu, resultado);
        // Obtenemos la persona fisica
        resultado = pfs.getPersonaFisicaCompleta(isu);
      } // end if
    } catch (CreateException ce) {
      throw tratarCreateException(datos, ce);
    } catch (DatosException de) {
      throw tratarDatosException(datos, de);
    } catch (Exception e) {
      throw tratarException(datos, e);
    } // end try/catch/catch/catch

    return resultado;
  } // end:altaPersonaFisicaInscAbreviadaDemanda

  /**
   * @param   isu
   * @param   datos
   * @return  InfoPfs
   */
  public InfoPfs altaActivacionPersonaFisica(InterfaceSesionUsuario isu,
                                             InfoPfs datos) throws DatosException {
    InfoPfs resultado;
    Connection con = null;
    UtilidadesDatos util = UtilidadesDatos.getInstancia();

    try {
      con = util.getConnectionTX(isu);

      if (datos.esRellenoDomNot()) {
        Fecha f = UtilesServidorReglas.getFechaSistema();
        f.ponerHoraMinuto(0, 0);
        datos.put("CAM_PFS_FEC_ACT_DOM_NOT", f.fechaAString());
      }

      datos.put("CAM_PFS_FEC_DES", null);

      // Condicion de no politizado y no tarjeta gratuita de servicios en la activacion
      datos.put("CAM_PFS_CON_POL", "N");
      datos.put("CAM_PFS_CON_TGS", "N");
      resultado = activaRemoto(isu, datos);

      if ((resultado.getErrores() == null) || resultado.getErrores().isEmpty() ||
          ((resultado.getErrores().size() == 1) &&
           resultado.getErrores().get(0).equals("TUXEDO DESACTIVADO"))) {

        inicializaInterfaceHome();

        ArrayList alCondEspe =
          (ArrayList) resultado.getCondicionesEspeciales();
        UtilesInfo.cambiarEstadoFilasHijas(alCondEspe, "3");
        resultado.setCondicionesEspeciales(alCondEspe);

        boolean cambioCounsulta = existeCambioIdentificador(datos);
        boolean cambioActivacion = existeCambioIdentificador(resultado);
        PersonaFisicaEntidad pfs = new PersonaFisicaEntidad();

        if (cambioCounsulta || cambioActivacion) {
          if ((!cambioCounsulta) && (cambioActivacion)) {
            if (myLog.isDebugEnabled()) {
              myLog.debug("Insercion y Cambio de identificador ACTIX");
            }

            //La persona se crea con el identificador antiguo, luego se actualiza con el nuevo
            resultado.put("CAM_PFS_TIP_DOC", resultado.get("CAM_PFS_TIP_DOC_ANT"));
            resultado.put("CAM_PFS_NUM_DOC", resultado.get("CAM_PFS_NUM_DOC_ANT"));
            resultado.put("CAM_PFS_LET_DOC", resultado.get("CAM_PFS_LET_DOC_ANT"));
            pfs.create(isu, con, resultado);
            resultado.put("CAM_PFS_TIP_DOC", resultado.get("CAM_PFS_TIP_DOC_NUE"));
            resultado.put("CAM_PFS_NUM_DOC", resultado.get("CAM_PFS_NUM_DOC_NUE"));
            resultado.put("CAM_PFS_LET_DOC", resultado.get("CAM_PFS_LET_DOC_NUE"));
            realizarCambioIdentificadorLocal(isu, con, resultado);
          } else if ((cambioCounsulta) && (!cambioActivacion)) {
            if (myLog.isDebugEnabled()) {
              myLog.debug("Insercion y Cambio de identificador CONSK");
            }

            //La persona se crea con el identificador antiguo, luego se actualiza con el nuevo
            resultado.put("CAM_PFS_TIP_DOC", datos.get("CAM_PFS_TIP_DOC_ANT"));
            resultado.put("CAM_PFS_NUM_DOC", datos.get("CAM_PFS_NUM_DOC_ANT"));
            resultado.put("CAM_PFS_LET_DOC", datos.get("CAM_PFS_LET_DOC_ANT"));
            pfs.create(isu, con, resultado);
            resultado.put("CAM_PFS_TIP_DOC", datos.get("CAM_PFS_TIP_DOC_NUE"));
            resultado.put("CAM_PFS_NUM_DOC", datos.get("CAM_PFS_NUM_DOC_NUE"));
            resultado.put("CAM_PFS_LET_DOC", datos.get("CAM_PFS_LET_DOC_NUE"));
            resultado.put("CAM_PFS_TIP_DOC_ANT", datos.get("CAM_PFS_TIP_DOC_ANT"));
            resultado.put("CAM_PFS_NUM_DOC_ANT", datos.get("CAM_PFS_NUM_DOC_ANT"));
            resultado.put("CAM_PFS_LET_DOC_ANT", datos.get("CAM_PFS_LET_DOC_ANT"));
            resultado.put("CAM_PFS_TIP_DOC_NUE", datos.get("CAM_PFS_TIP_DOC_NUE"));
            resultado.put("CAM_PFS_NUM_DOC_NUE", datos.get("CAM_PFS_NUM_DOC_NUE"));
            resultado.put("CAM_PFS_LET_DOC_NUE", datos.get("CAM_PFS_LET_DOC_NUE"));
            resultado.put("TIPO_DOCUMENTO_IDENTIDAD_NUEVO",
                          datos.get("TIPO_DOCUMENTO_IDENTIDAD_NUEVO"));
            resultado.put("NUMERO_DOCUMENTO_IDENTIDAD_NUEVO",
                          datos.get("NUMERO_DOCUMENTO_IDENTIDAD_NUEVO"));
            resultado.put("LETRA_DOCUMENTO_IDENTIDAD_NUEVO",
                          datos.get("LETRA_DOCUMENTO_IDENTIDAD_NUEVO"));

            realizarCambioIdentificadorLocal(isu, con, resultado);
          } else {
            if (myLog.isDebugEnabled()) {
              myLog.debug("Insercion y Cambio de identificador ACTIX, CONSK");
            }

            //La persona se crea con el identificador antiguo, luego se actualiza con el nuevo
            resultado.put("CAM_PFS_TIP_DOC", datos.get("CAM_PFS_TIP_DOC_ANT"));
            resultado.put("CAM_PFS_NUM_DOC", datos.get("CAM_PFS_NUM_DOC_ANT"));
            resultado.put("CAM_PFS_LET_DOC", datos.get("CAM_PFS_LET_DOC_ANT"));
            pfs.create(isu, con, resultado);
            resultado.put("CAM_PFS_TIP_DOC", resultado.get("CAM_PFS_TIP_DOC_NUE"));
            resultado.put("CAM_PFS_NUM_DOC", resultado.get("CAM_PFS_NUM_DOC_NUE"));
            resultado.put("CAM_PFS_LET_DOC", resultado.get("CAM_PFS_LET_DOC_NUE"));
            resultado.put("CAM_PFS_TIP_DOC_ANT", datos.get("CAM_PFS_TIP_DOC_ANT"));
            resultado.put("CAM_PFS_NUM_DOC_ANT", datos.get("CAM_PFS_NUM_DOC_ANT"));
            resultado.put("CAM_PFS_LET_DOC_ANT", datos.get("CAM_PFS_LET_DOC_ANT"));
            realizarCambioIdentificadorLocal(isu, con, resultado);
          } // end:if
        } else {
          if (myLog.isDebugEnabled()) {
            myLog.debug("SOLO hay que insertar la nueva persona fisica");
          }

          pfs.create(isu, con, resultado);
        } // end:if

        // Obtenemos la persona fisica
        resultado = pfs.getPersonaFisicaCompleta(isu);
        reemplazaHistorialesPfs(isu, resultado);
      } // end if
    } catch (CreateException ce) {
      throw tratarCreateException(datos, ce);
    } catch (DatosException de) {
      throw tratarDatosException(datos, de);
    } catch (Exception e) {
      throw tratarException(datos, e);
    } finally {
      util.closeConnection(con, isu);
    } // end try/catch/finally

    return resultado;
  } // end:altaActivacionPersonaFisica

  /**
   * Crea un grupo de comunicacion.
   * @param   isu InteraceSesionUsuario
   * @param   infoPfs
   * @return  InfoPfs
   */
  public InfoPfs altaGrupoComunicaciones(InterfaceSesionUsuario isu, InfoPfs infoPfs) throws DatosException {
    InfoPfs resultado;

    try {
      PersonaFisicaAltas alta = new PersonaFisicaAltas(isu);
      resultado = alta.altaGrupoComunicaciones(infoPfs, isu);
    } catch (DatosException de) {
      throw tratarDatosException(infoPfs, de);
    } catch (Exception e) {
      throw tratarException(infoPfs, e);
    } // end try/catch/catch/catch

    return resultado;
  }

  /**
   * Inserta los historiales de condiciones especiales asociados a una pfs.
   * @param   isu
   * @param   datos Lista de datos de HCE.
   * @param   infoPfs
   */
  public void insertarHistorialCondicionesEspeciales(InterfaceSesionUsuario isu, List datos,
      InfoPfs infoPfs, String user, String uag) throws DatosException {
    try {
      PersonaFisicaAltas alta = new PersonaFisicaAltas(isu);
      alta.insertarHistorialCondicionesEspeciales(datos,
                                                  (String) infoPfs.get("CAM_PFS_COD"),
                                                  isu, user, uag);
    } catch (DatosException de) {
      throw tratarDatosException(infoPfs, de);
    } catch (Exception e) {
      throw tratarException(infoPfs, e);
    } // end try/catch/catch/catch
  } // end:insertarHistorialCondicionesEspeciales

  /**
   * Inserta los historiales de confidencialidad asociados a una pfs.
   * @param   isu
   * @param   datos Lista de datos de HC.
   * @param   infoPfs
   */
  public void insertarHistorialConidencialidad(InterfaceSesionUsuario isu, List datos, InfoPfs infoPfs,
      String user, String uag) throws DatosException {
    try {
      PersonaFisicaAltas alta = new PersonaFisicaAltas(isu);
      alta.insertarHistorialConfidencialidad(datos,
                                             (String) infoPfs.get("CAM_PFS_COD"),
                                             isu, user, uag);
    } catch (DatosException de) {
      throw tratarDatosException(infoPfs, de);
    } catch (Exception e) {
      throw tratarException(infoPfs, e);
    } // end try/catch/catch/catch
  } // end:insertarHistorialConidencialidad

  /**
   * Método que realiza el cambio de identificador de una PFS
   * @param   isu
   * @param   datos
   * @return  InfoPfs
   */
  public InfoPfs cambioIdentificadorPersonaFisica(InterfaceSesionUsuario isu,
                                                  InfoPfs datos, boolean envioBloque1) throws DatosException {
    InfoPfs resultado = null;
    PersonaFisicaEntidad pfs = null;

    try {
      PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
      Map clave =
        consulta.existeClaveCompuesta((String) datos.get("CAM_PFS_COD"));

      if (clave == null) {
        throw new DatosException("NO_EXISTE_PFS");
      } // end:if

      if (myLog.isDebugEnabled()) {
        myLog.debug(" #### Fachada.cambioIdentificadorPF: Antes de llamar a cambioIdentificadorSepeE - clave: " +
                    clave);
      }

      resultado = cambioIdentificadorSepeE(isu, datos, envioBloque1);

      if (myLog.isDebugEnabled()) {
        myLog.debug(" #### Fachada.cambioIdentificadorPF: Despues de llamar a cambioIdentificadorSepeE ---> " +
                    datos);
      }
      if (myLog.isDebugEnabled()) {
        myLog.debug(" #### Fachada.cambioIdentificadorPF: RESULTADO ---> " +
                    resultado);
      }

      if (resultado.getErrores().isEmpty() ||
          resultado.getErrores().contains("TUXEDO DESACTIVADO")) {
        if (myLog.isDebugEnabled()) {
          myLog.debug(" ----> VAMOS A REALIZAR EL CAMBIO DE ID. EN LOCAL .... ");
        }

        // Obtener PFS
        if(datos.getExisteConIdNuevo()) {
          // Este Caso es si previamente se ha realizado un cambio de identificador
          //Aqui nos interesa obtener la pfs por la clave antigua
          if(myLog.isDebugEnabled()) {
            myLog.debug(" ## Caso1: Obteniendo pfs cuando se ha producido un cambio de id. ");
          }
          pfs = obtienePersona( (String) datos.get("CAM_PFS_TIP_DOC_ANT"),
                               (String) datos.get("CAM_PFS_NUM_DOC_ANT"),
                               (String) datos.get("CAM_PFS_LET_DOC_ANT"), isu);
        } else {
          if(myLog.isDebugEnabled()) {
            myLog.debug(" ## Caso2: Obteniendo pfs ... ");
          }
          pfs = obtienePersona( (String) datos.get("CAM_PFS_TIP_DOC"),
                               (String) datos.get("CAM_PFS_NUM_DOC"),
                               (String) datos.get("CAM_PFS_LET_DOC"), isu);
        }
        String numDocNue = null;

        // Cambio de identificador a nivel local
        datos.put("CAM_PFS_TIP_DOC", datos.get("CAM_PFS_TIP_DOC_NUE"));
        numDocNue = (String) resultado.get("CAM_PFS_NUM_DOC_NUE");
        datos.put("CAM_PFS_NUM_DOC", numDocNue.trim());
        datos.put("CAM_PFS_LET_DOC", resultado.get("CAM_PFS_LET_DOC_NUE"));

        if (myLog.isDebugEnabled()) {
          myLog.debug(" #### Fachada.cambioIdentificadorPF: Antes de llamar a cambioIdentificadorPF --> " +
                      datos);
        }

        pfs.cambioIdentificadorPersonaFisica(isu, datos);

        if (myLog.isDebugEnabled()) {
          myLog.debug(" #### Fachada.cambioIdentificadorPF: Despues de llamar a cambioIdentificadorPF ---> " +
                      datos);
        }

        modificaRemoto(null, isu, datos);


        if (myLog.isDebugEnabled()) {
          myLog.debug("DESPRES modificaRemoto de cambioIdentificadorPersonaFisica. ");
        }

        resultado = pfs.getPersonaFisicaCompleta(isu);
      } // end if

      if (myLog.isDebugEnabled()) {
        myLog.debug("ERRORES ANTES DE VOLVER: " + resultado.getErrores());
      } // end:if

      return resultado;
    } catch (DatosException de) {
      throw tratarDatosException(datos, de);
    } catch (FinderException fe) {
      return tratarFinderException(resultado, fe);
    } catch (Exception e) {
      throw tratarException(datos, e);
    } // end try/catch/catch/catch/catch
  } // end:cambioIdentificadorPersonaFisica

  /**
   * @param   isu
   * @param   datos
   *
   * @return  InfoPfs
   */
  public InfoPfs modificaPersonaFisica(InterfaceSesionUsuario isu,
                                       InfoPfs datos) throws DatosException {
    Connection con = null;
    UtilidadesDatos util = UtilidadesDatos.getInstancia();
    InfoPfs resultado = null;
    PersonaFisicaEntidad pfs = null;

    try {
      con = util.getConnectionTX(isu);

      // Cambio de identificador en local antes de modificar en remoto
      realizarCambioIdentificadorLocal(isu, con, datos);

      resultado = modificaRemoto(con, isu, datos);

      if ((resultado.getErrores() == null) || resultado.getErrores().isEmpty() ||
          ((resultado.getErrores().size() == 1) &&
           resultado.getErrores().get(0).equals("TUXEDO DESACTIVADO"))) {
        pfs = obtienePersona(con,
                             (String) resultado.get("CAM_PFS_TIP_DOC"),
                             (String) resultado.get("CAM_PFS_NUM_DOC"),
                             (String) resultado.get("CAM_PFS_LET_DOC"));
        pfs.modificaPersonaFisica(isu, con, datos);

        if (myLog.isDebugEnabled()) {
          myLog.debug("LA PFS ES :\n " + pfs);
        }
        resultado = pfs.getPersonaFisicaCompleta(isu);
      } // end if
    } catch (DatosException de) {
      throw tratarDatosException(datos, de);
    } catch (FinderException fe) {
      return tratarFinderException(resultado, fe);
    } catch (Exception e) {
      throw tratarException(datos, e);
    } finally {
      util.closeConnection(con, isu);
    } // end try/catch/finally

    return resultado;
  } // end:modificaPersonaFisica

 /*
  * Método que modifica una persona fisica con Inscripcion abreviada de demanda
  * @param   isu InterfaceSesionUsuario
  * @param   datos Datos PFS a modificar
  * @return  InfoPfs informazione
  */
  public InfoPfs modificaPersonaFisicaInscAbreviadaDemanda(InterfaceSesionUsuario isu, InfoPfs datos)
      throws DatosException {
    InfoPfs resultado = null;
    PersonaFisicaEntidad pfs = null;

    try {
      if (myLog.isDebugEnabled()) {
        myLog.debug("LOS DATOS A Modificar SON " + datos);
      }
      PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
      Map clave =
        consulta.existeClaveCompuesta((String) datos.get("CAM_PFS_COD"));

      if (clave == null) {
        throw new DatosException("NO_EXISTE_PFS");
      } // end:if

      resultado = modificaRemoto(null, isu, datos);
      if ( (resultado.getErrores() == null) || resultado.getErrores().isEmpty() ||
          ( (resultado.getErrores().size() == 1) &&
           resultado.getErrores().get(0).equals("TUXEDO DESACTIVADO"))) {
        pfs = obtienePersona( (String) resultado.get("CAM_PFS_TIP_DOC"),
                             (String) resultado.get("CAM_PFS_NUM_DOC"),
                             (String) resultado.get("CAM_PFS_LET_DOC"), isu);
        pfs.modificaInscripcionAbreviadaDemanda(isu, datos);
        resultado = pfs.getPersonaFisicaCompleta(isu);
      } // end if

      if (myLog.isDebugEnabled()) {
        myLog.debug("ERRORES ANTES DE VOLVER: " + resultado.getErrores());
      } // end:if

      return resultado;
    } catch (DatosException de) {
      throw tratarDatosException(datos, de);
    } catch (FinderException fe) {
      return tratarFinderException(resultado, fe);
    } catch (Exception e) {
      throw tratarException(datos, e);
    } // end try/catch/catch/catch
  } // end:modificaPersonaFisicaInscAbreviadaDemanda
  
  
  /**
   * @param   isu
   * @param   datos
   *
   * @return  InfoPfs
   */
  public InfoPfs modificaPFSTrasladoDemanda(InterfaceSesionUsuario isu,
                                       InfoPfs datos) throws DatosException {
    Connection con = null;
    UtilidadesDatos util = UtilidadesDatos.getInstancia();
    InfoPfs resultado = null;
    PersonaFisicaEntidad pfs = null;

    try {
      con = util.getConnectionTX(isu);

      UtilesInfo.mostrar(datos);
      resultado = modificaRemoto(con, isu, datos);

      if ((resultado.getErrores() == null) || resultado.getErrores().isEmpty() ||
          ((resultado.getErrores().size() == 1) &&
           resultado.getErrores().get(0).equals("TUXEDO DESACTIVADO"))) {
        pfs = obtienePersona(con,
                             (String) resultado.get("CAM_PFS_TIP_DOC"),
                             (String) resultado.get("CAM_PFS_NUM_DOC"),
                             (String) resultado.get("CAM_PFS_LET_DOC"));
        pfs.modificaTrasladoDemanda(isu, con, datos);

        if (myLog.isDebugEnabled()) {
          myLog.debug("LA PFS ES :\n " + pfs);
        }
        resultado = pfs.getPersonaFisicaCompleta(isu);
      }
    } catch (DatosException de) {
      throw tratarDatosException(datos, de);
    } catch (FinderException fe) {
      return tratarFinderException(resultado, fe);
    } catch (Exception e) {
      throw tratarException(datos, e);
    } finally {
      util.closeConnection(con, isu);
    } // end try/catch/finally

    return resultado;
  } // end:modificaPFSTrasladoDemanda

    
    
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

    // comunicacion

    /**
     * Consulta masiva de personas fisicas por identificador (tipo, numero y
     * letra de documento). Las inexistentes se sustituyen por un objeto de
     * persona inexistente.
     */
    public List obtenerPersonasFisicasPorId(InterfaceSesionUsuario isu, List listaId, String modulo, String proceso)
            throws DatosException {
        List alresultado = null;
        PersonaFisicaConsultasMasivas consultaMasiva = null;
        try {
            consultaMasiva = new PersonaFisicaConsultasMasivas();
            List aInfoPfs = consultaMasiva.obtenerPersonasFisicas(isu, listaId, modulo, proceso, true);
            alresultado = tratarListaPfs(aInfoPfs, isu);
        } catch (DatosException de) {
            throw tratarDatosException((Map) null, de);
        } catch (Exception e) {
            throw tratarException((Map) null, e);
        }
        return alresultado;
    }

    /**
     * Consulta masiva de personas fisicas por NIF.
     */
    public List obtenerPersonasFisicasPorNifs(InterfaceSesionUsuario isu, List listaNif, String modulo, String proceso)
            throws DatosException {
        List alresultado = null;
        PersonaFisicaConsultasMasivas consultaMasiva = null;
        try {
            consultaMasiva = new PersonaFisicaConsultasMasivas();
            alresultado = consultaMasiva.obtenerPersonasFisicas(isu, listaNif, modulo, proceso, false);
        } catch (DatosException de) {
            throw tratarDatosException((Map) null, de);
        } catch (Exception e) {
            throw tratarException((Map) null, e);
        }
        return alresultado;
    }

    private List tratarListaPfs(List listaInfoPfs, InterfaceSesionUsuario iiu) throws DatosException {
        UtilidadesDatos utiles = UtilidadesDatos.getInstancia();
        try {
            List retorno = new ArrayList();
            for (int i = 0; i < listaInfoPfs.size(); i++) {
                InfoPfs oInfoPfs = (InfoPfs) listaInfoPfs.get(i);
                if (oInfoPfs != null && oInfoPfs.getExiste()) {
                    if (!oInfoPfs.getErrores().isEmpty()) {
                        myLog.warn("PFS con errores");
                        retorno.add(oInfoPfs);
                    } else {
                        retorno.add(oInfoPfs);
                    }
                } else {
                    myLog.warn("PFS inexistente");
                    retorno.add(utiles.getInfoPfsInexistente(iiu, "NO_EXISTE_PFS"));
                }
            }
            //fin for
            return retorno;
        } catch (Exception e) {
            throw tratarException((Map) null, e);
        }
    }

    /**
     * Consulta una sola persona fisica por NIF. Devuelve el primer resultado o
     * null si no hay ninguno.
     */
    public InfoPfs obtenerPersonasFisicasPorNifs(InterfaceSesionUsuario isu, Map nif, String modulo, String proceso)
            throws DatosException {
        InfoPfs infoPfs = null;
        List listaNifs = new ArrayList();
        listaNifs.add(nif);
        List alresultado = obtenerPersonasFisicasPorNifs(isu, listaNifs, modulo, proceso);
        if (alresultado != null && !alresultado.isEmpty()) {
            infoPfs = (InfoPfs) alresultado.get(0);
        }
        return infoPfs;
    }

    /**
     * Consulta de personas fisicas por nombre (o CAF) y apellidos, filtrando por
     * provincia.
     */
    public List consultaPorNombreApellidos(InterfaceSesionUsuario isu, String nombreOCaf, String primerAp,
            String segundoAp, boolean porCaf, String provincia, String modulo, String proceso) throws DatosException {
        List alresultado;
        Connection con = null;
        UtilidadesDatos util = UtilidadesDatos.getInstancia();
        try {
            con = util.getConnectionJTA(isu);
            PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
            alresultado = consulta.consultaPorNombreApellidos(isu, con, nombreOCaf, primerAp, segundoAp, porCaf,
                    provincia, modulo, proceso);
            if (alresultado == null) {
                alresultado = new ArrayList();
            }
        } catch (DatosException de) {
            if (myLog.isEnabledFor(Level.ERROR))
                myLog.error("Error datos PFS en consultaPorNombreApellidos - nombreOcaf:" + nombreOCaf
                        + " primer ap.:" + primerAp + " segundo ap.:" + segundoAp + " porCaf:" + porCaf + " provincia:"
                        + provincia + " error: " + de);
            throw de;
        } catch (Exception e) {
            if (myLog.isEnabledFor(Level.ERROR))
                myLog.error("Error PFS en consultaPorNombreApellidos - nombreOcaf:" + nombreOCaf + " primer ap.:"
                        + primerAp + " segundo ap.:" + segundoAp + " porCaf:" + porCaf + " provincia:" + provincia
                        + " error: " + e);
            throw new DatosException("ERROR GENERAL DATOS");
        } finally {
            util.closeConnection(con, isu);
        }
        return alresultado;
    }

    /**
     * Método sobrecargado de consultaPorNombreApellidos, sin filtro de
     * provincia.
     */
    public List consultaPorNombreApellidos(InterfaceSesionUsuario isu, String nombreOCaf, String primerAp,
            String segundoAp, boolean porCaf, String modulo, String proceso) throws DatosException {
        List alresultado;
        Connection con = null;
        UtilidadesDatos util = UtilidadesDatos.getInstancia();
        try {
            con = util.getConnectionJTA(isu);
            PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
            alresultado = consulta.consultaPorNombreApellidos(isu, con, nombreOCaf, primerAp, segundoAp, porCaf, null,
                    modulo, proceso);
            if (alresultado == null) {
                alresultado = new ArrayList();
            }
        } catch (DatosException de) {
            if (myLog.isEnabledFor(Level.ERROR))
                myLog.error("Error datos PFS en consultaPorNombreApellidos - nombreOcaf:" + nombreOCaf
                        + " primer ap.:" + primerAp + " segundo ap.:" + segundoAp + " porCaf:" + porCaf + " error: "
                        + de);
            throw de;
        } catch (Exception e) {
            if (myLog.isEnabledFor(Level.ERROR))
                myLog.error("Error PFS en consultaPorNombreApellidos - nombreOcaf:" + nombreOCaf + " primer ap.:"
                        + primerAp + " segundo ap.:" + segundoAp + " porCaf:" + porCaf + " error: " + e);
            throw new DatosException("ERROR GENERAL DATOS");
        } finally {
            util.closeConnection(con, isu);
        }
        return alresultado;
    }

    /**
     * Consulta de personas fisicas por nombre y apellidos aplicando criterios
     * adicionales (provincia, fecha de nacimiento, sexo y datos de Seguridad
     * Social). Los errores se registran y se devuelve lo obtenido hasta el
     * momento.
     */
    public List consultaPorNombreApellidosCriterios(InterfaceSesionUsuario isu, boolean porCaf, String nombreOCaf,
            String primerAp, String segundoAp, String provincia, String fecha_nacimiento, String Sexo, String prov_SS,
            String num_SS, String dig_SS, String modulo, String proceso) throws DatosException, RemoteException {
        List alresultado = new ArrayList();
        Connection con = null;
        UtilidadesDatos util = UtilidadesDatos.getInstancia();
        try {
            if (myLog.isDebugEnabled())
                myLog.debug("Entrando en consultaPorNombreApellidosCriterios()");
            con = util.getConnectionJTA(isu);
            PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
            alresultado = consulta.consultaPorNombreApellidosCriterios(isu, con, porCaf, nombreOCaf, primerAp, segundoAp,
                    provincia, fecha_nacimiento, Sexo, prov_SS, num_SS, dig_SS, modulo, proceso);
            if (myLog.isDebugEnabled())
                myLog.debug("Saliendo en consultaPorNombreApellidosCriterios()");
        } catch (DatosException de) {
            if (myLog.isEnabledFor(Level.ERROR))
                myLog.error("Error datos PFS en consultaPorNombreApellidos - nombreOcaf:" + nombreOCaf
                        + " primer ap.:" + primerAp + " segundo ap.:" + segundoAp + " porCaf:" + porCaf + " error: "
                        + de);
        } catch (Exception e) {
            if (myLog.isEnabledFor(Level.ERROR))
                myLog.error("Error PFS en consultaPorNombreApellidos - nombreOcaf:" + nombreOCaf + " primer ap.:"
                        + primerAp + " segundo ap.:" + segundoAp + " porCaf:" + porCaf + " error: " + e);
        } finally {

            try {
                util.closeConnection(con, isu);
            } catch (DatosException ex) {
                myLog.error("ERROR EN CONNECTION");
            }

        }

        return alresultado;
    }

    public List consultaDomicilioNotificacionCaducado(InterfaceSesionUsuario isu) throws DatosException {
        List alresultado = null;
        PersonaFisicaConsultasMasivas consultaMasiva = null;
        try {
            consultaMasiva = new PersonaFisicaConsultasMasivas();
            alresultado = consultaMasiva.consultaDomicilioNotificacionCaducado(isu);
        } catch (DatosException de) {
            throw tratarDatosException((Map) null, de);
        } catch (Exception e) {
            throw tratarException((Map) null, e);
        }
        return alresultado;
    }

    /**
     * Consulta de personas fisicas por nombre y apellidos a traves de TUXEDO.
     * Si el servicio indica que se ha superado el maximo de resultados, se
     * devuelve una lista vacia con "resultadoValido" a false; si no, se
     * devuelve la lista recibida tras aplicar los filtros de provincia y fecha
     * de nacimiento.
     */
    public HashMap consultaPorNombreApellidosCriteriosSepeEE(InterfaceSesionUsuario isu, boolean porCAF,
            String nombreOCaf, String primerAp, String segundoAp, String provincia, String fecha_nacimiento,
            String origenConsulta, String modulo, String proceso, List alresultado)
            throws DatosException, RemoteException {
        boolean resultadoValido = true;
        HashMap hmRetorno = new HashMap();
        PersonaFisicaConsultas consulta = null;
        InterfaceServicioComunicaciones comunicaciones;
        try {
            if (myLog.isDebugEnabled())
                myLog.debug("Entrando en consultaPorNombreApellidosCriteriosSepeE()");

            if (!UtilesReglas.conexionTuxedo()) {
                throw new DatosException("TUXEDO DESACTIVADO");
            }
            if (!SicasWatchDog.servicioDisponible("NPFCONAK")) {
                throw new DatosException("NO HAY CONEXION CON TUXEDO");
            }
            new HashMap();
            consulta = new PersonaFisicaConsultas(isu);
            comunicaciones = new InterfaceServicioComunicaciones();
            InfoComunicaciones infoComParams = new InfoComunicaciones();
            String idCAF = "N";
            if (porCAF) {
                idCAF = "S";
            }
            infoComParams.put("CAM_PFS_APE_1", primerAp);
            infoComParams.put("CAM_PFS_APE_2", segundoAp);
            infoComParams.put("CAM_PFS_NOM", nombreOCaf);
            infoComParams.put("CAM_PFS_PRO_RES", provincia);
            infoComParams.put("CAM_PFS_SEL_CAF", idCAF);
            if (myLog.isDebugEnabled())
                myLog.debug("Contenido infoComParams:   " + infoComParams);

            InfoComunicaciones infoCom = new InfoComunicaciones();
            infoCom = comunicaciones.consultaPersonaFisicaNomApe(isu, infoComParams);
            String numEncontrados = (String) infoCom.get("CAM_BUFER_NUM_ENCONTRADOS");
            String hayParam = (String) infoCom.get("PFS_MAX_CONS_NOM_APE");
            if (hayParam != null) { //devolvio parametro = no vale
                alresultado = new ArrayList();
                resultadoValido = false;
                hmRetorno.put("AGR_PFS_NOM_APE", alresultado);
                hmRetorno.put("resultadoValido", Boolean.valueOf(resultadoValido));
                return hmRetorno;
            } else {
                // se toma toda la consulta y se filtra por provincia y fecha de nacimiento
                alresultado.clear();
                alresultado.addAll((ArrayList) infoCom.get("AGR_PFS_CONSULTADAS"));
                alresultado = consulta.aplicarFiltros(isu, alresultado, provincia, fecha_nacimiento);
                if (myLog.isDebugEnabled())
                    myLog.debug("Despres de cridar aplicarFiltros -> alresultado: " + alresultado);
            }
            if (myLog.isDebugEnabled())
                myLog.debug("Saliendo en consultaPorNombreApellidosCriteriosSepeE()");
        } catch (DatosException de) {
            if (myLog.isDebugEnabled())
                myLog.debug(this.getClass().getName() + "| " + de.getMessage());
        } catch (Exception e) {
            Logger l = Logger.getLogger(this.getClass().getName());
            if (l.isDebugEnabled())
                l.debug(EJBFachadaPersonaFisicaEJB.class.getName() + "| " + e.getMessage());
        }
        if (myLog.isDebugEnabled())
            myLog.debug("consultaPorNombreApellidosCriteriosSepeE -> alresultado: " + alresultado);
        hmRetorno.put("AGR_PFS_NOM_APE", alresultado);
        hmRetorno.put("resultadoValido", Boolean.valueOf(resultadoValido));
        return hmRetorno;
    }

    /**
     * Comprueba si cada persona recibida existe en local y devuelve una copia
     * de sus datos con las fechas de ultima modificacion y de desactivacion y
     * el indicador de demanda locales (vacios si no existe), marcada con
     * procedencia SEPE.
     */
    public List compruebaPFsLocal(InterfaceSesionUsuario isu, List alPFs) throws DatosException, RemoteException {
        if (myLog.isDebugEnabled())
            myLog.debug("Entrando en compruebaPFsLocal() -> alPFs" + alPFs);
        List alresultado = new ArrayList();
        try {
            PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
            InfoComunicaciones infoCom = new InfoComunicaciones();
            InfoPfs infoPfsTemp = new InfoPfs();
            for (int i = 0; i < alPFs.size(); i++) {
                InfoPfs infoPfs = (InfoPfs) infoPfsTemp.clone();
                infoCom = (InfoComunicaciones) alPFs.get(i);
                //Recuperar PFS
                String tipoDocumento = (String) infoCom.get("CAM_PFS_TIP_DOC");
                String numeroDocumento = (String) infoCom.get("CAM_PFS_NUM_DOC");
                String letraDocumento = (String) infoCom.get("CAM_PFS_LET_DOC");
                String fec_modif = "";
                String fec_des = "";
                String perCod = consulta.existePerCod(tipoDocumento, numeroDocumento, letraDocumento);
                String dem_pro = "";
                if (!perCod.equals("-1")) {
                    Map res = consulta.consultaFechasModDes(perCod);
                    fec_modif = (String) res.get("CAM_PFS_FEC_ULT_MOD");
                    fec_des = (String) res.get("CAM_PFS_FEC_DES");
                    dem_pro = (String) res.get("CAM_PFS_IND_EXI_DEM");
                }

                infoPfs.putAll((InfoComunicaciones) infoCom.clone());
                infoPfs.put("CAM_PFS_FEC_ULT_MOD", fec_modif);
                infoPfs.put("CAM_PFS_FEC_DES", fec_des);
                infoPfs.setProcedencia("PROCEDENCIA_SEPE");
                infoPfs.put("CAM_PFS_IND_EXI_DEM", dem_pro);
                alresultado.add(infoPfs);
            }
            if (myLog.isDebugEnabled())
                myLog.debug("Saliendo de  compruebaPFsLocal(): " + alresultado);

        } catch (Exception e) {
            throw tratarException((Map) null, e);
        }
        return alresultado;
    }

    public List consultaPersonasDemandasAsociadas(InterfaceSesionUsuario isu) throws DatosException {
        List alresultado = null;
        try {
            alresultado = new PersonaFisicaConsultasMasivas().consultaPersonasDemandasAsociadas(isu);
        } catch (DatosException de) {
            throw tratarDatosException((Map) null, de);
        }
        return alresultado;
    }

    public int existeIdPfsEnHistorial(InterfaceSesionUsuario isu, String tipo, String numero, String letra)
            throws DatosException {
        Connection con = null;
        UtilidadesDatos util = UtilidadesDatos.getInstancia();
        try {
            con = util.getConnectionJTA(isu);
            PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
            return consulta.existeIdentificadorEnHistorial(con, tipo, numero, letra);
        } catch (DatosException de) {
            throw tratarDatosException(tipo, numero, letra, de);
        } catch (Exception e) {
            throw tratarException(tipo, numero, letra, e);
        } finally {
            util.closeConnection(con, isu);
        }
    }

    @SuppressWarnings("unchecked")
    public InfoPfs consultaPfsAuditoria(InterfaceSesionUsuario isu, String tipoDocumento, String numeroDocumento,
            String letraDocumento, String fecha) throws DatosException {
        Connection conexion = null;
        UtilidadesDatos util = UtilidadesDatos.getInstancia();
        Map res = null;
        InfoPfs infoPfs = new InfoPfs();
        try {
            conexion = util.getConnectionJTA(isu);
            PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
            String perCod = consulta.existePerCod(conexion, tipoDocumento, numeroDocumento, letraDocumento);
            Fecha objFecha = new Fecha(fecha);
            res = consulta.consultaPersonaFisicaAuditoria(conexion, perCod, objFecha);
            if (res != null) {
                infoPfs.putAll(res);
            } else {
                infoPfs.addError("NO_EXISTE_PFS");
            }
        } catch (DatosException de) {
            throw tratarDatosException(tipoDocumento, numeroDocumento, letraDocumento, de);
        } catch (Exception e) {
            throw tratarException(tipoDocumento, numeroDocumento, letraDocumento, e);
        } finally {
            util.closeConnection(conexion, isu);
        }
        return infoPfs;
    }

    // borrados

    /**
     * Hace primero el borrado remoto y, si no hay errores o el unico error es
     * "TUXEDO DESACTIVADO", borra la persona fisica en local.
     *
     * @param isu
     * @param datos
     * @return
     * @throws DatosException
     */
    public InfoPfs borraPersonaFisica(InterfaceSesionUsuario isu, InfoPfs datos) throws DatosException {
        PersonaFisicaEntidad pfs = null;
        InfoPfs resultado = null;

        try {
            resultado = borraRemoto(isu, datos);
            if (resultado.getErrores() == null || resultado.getErrores().isEmpty()
                    || (resultado.getErrores().size() == 1
                            && resultado.getErrores().get(0).equals("TUXEDO DESACTIVADO"))) {
                pfs = obtienePersona((String) resultado.get("CAM_PFS_TIP_DOC"), (String) resultado.get("CAM_PFS_NUM_DOC"),
                        (String) resultado.get("CAM_PFS_LET_DOC"), isu);
                pfs.borraPersonaFisica(isu, (String) datos.get("CAM_PFS_COD"));
                resultado = new InfoPfs();
            }
            if (myLog.isDebugEnabled())
                myLog.debug("Esto es lo que se retorna a reglas\n\n");
            UtilesInfo.mostrar(resultado);
        } catch (DatosException de) {
            throw tratarDatosException(datos, de);
        } catch (FinderException fe) {
            return tratarFinderException(resultado, fe);
        } catch (Exception e) {
            throw tratarException(datos, e);
        }
        return resultado;
    }

    /**
     * Borra en local el domicilio de notificacion de la persona y registra la
     * accion en su historial.
     */
    public void borrarDomicilioNotificacion(InterfaceSesionUsuario isu, String perCod) throws DatosException {
        PersonaFisicaModificacion modificacion = new PersonaFisicaModificacion(isu);
        PersonaFisicaAltas alta = new PersonaFisicaAltas(isu);
        UtilidadesDatos util = UtilidadesDatos.getInstancia();
        Connection con = null;
        try {
            con = util.getConnectionTX(isu);
            modificacion.borrarDomicilioNotificacion(con, perCod);
            alta.altaHistorialTipoAcciones(con, perCod, "09");
        } catch (DatosException de) {
            throw tratarDatosException(de, perCod);
        } catch (Exception e) {
            throw tratarException(e, perCod);
        } finally {
            util.closeConnection(con, isu);
        }
    }

    public boolean borrarDomicilioNotificacion(InterfaceSesionUsuario isu, InfoPfs datos) throws DatosException {
        PersonaFisicaModificacion modificacion = new PersonaFisicaModificacion(isu);
        PersonaFisicaAltas alta = new PersonaFisicaAltas(isu);
        UtilidadesDatos util = UtilidadesDatos.getInstancia();
        Connection con = null;
        InfoPfs resultado = null;
        String perCod = (String) datos.get("CAM_PFS_COD");
        try {
            con = util.getConnectionTX(isu);
            resultado = borradoDomicilioRemoto(isu, datos);
            myLog.debug("PERCOD: " + perCod + " despues de borradoDomicilioRemoto - resultado.getErrores() "
                    + ((null == resultado || null == resultado.getErrores())
                            ? "null"
                            : ("size: " + resultado.getErrores().size() + " , errores: " + resultado.getErrores())));
            // comprobar si hay errores y, si los hay y no es solo el de TUXEDO DESACTIVADO, no borrar el domicilio
            if (null == resultado || (resultado.getErrores() != null && !resultado.getErrores().isEmpty()
                    && (resultado.getErrores().size() != 1 || null == resultado.getErrores().get(0)
                            || !resultado.getErrores().get(0).equals("TUXEDO DESACTIVADO")))) {
                // si hay error y no es TUXEDO DESACTIVADO, NO tramitar a nivel local
                return false;
            }
            modificacion.borrarDomicilioNotificacion(con, perCod);
            alta.altaHistorialTipoAcciones(con, perCod, "09");
            return true;
        } catch (DatosException de) {
            throw tratarDatosException(de, perCod);
        } catch (Exception e) {
            throw tratarException(e, perCod);
        } finally {
            util.closeConnection(con, isu);
        }
    }

    // delete history

    @SuppressWarnings("unchecked")
    public void borraHistorialesConf(InterfaceSesionUsuario isu, InfoPfs infoPfs) throws DatosException, RemoteException {
        PersonaFisicaBorrados borrado = new PersonaFisicaBorrados(isu);
        try {
            borrado.borrarHistorialConf((String) infoPfs.get("CAM_PFS_COD"), isu);
            if (myLog.isDebugEnabled())
                myLog.debug("fin borraHistorialesConf");
        } catch (DatosException de) {
            throw tratarDatosException((InfoPfs) infoPfs, de);
        } catch (Exception e) {
            throw tratarException((InfoPfs) infoPfs, e);
        }
    }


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


    public ArrayList consultaPersonasFisicasConEmailSinValidar(InterfaceSesionUsuario isu, ArrayList perCods)
            throws DatosException {
		try {
			PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
            return consulta.consultaPersonasFisicasConEmailSinValidar(perCods);
		} catch (DatosException de) {
			throw tratarDatosException(null, de);
		} catch (Exception e) {
			throw tratarException(null, e);
		}
	}

    public int consultaNumeroRegistresConEmailSinValidar(InterfaceSesionUsuario isu) throws DatosException {
		try {
			PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
            return consulta.consultaNumeroRegistresConEmailSinValidar();
		} catch (DatosException de) {
			throw tratarDatosException(null, de);
		} catch (Exception e) {
			throw tratarException(null, e);
		}
	}

    public String consultaETGIdUltimaValidacionMail(String szPerCod) throws DatosException {
		try {
			PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(null);
            return consulta.consultaETGIdUltimaValidacionMail(szPerCod);
		} catch (DatosException de) {
			throw tratarDatosException(null, de);
		} catch (Exception e) {
			throw tratarException(null, e);
		}
	}
    
    public String consultaETGIdUltimaValidacionMail(String szPerCod, InterfaceSesionUsuario isu) throws DatosException {
		try {
			PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
            return consulta.consultaETGIdUltimaValidacionMail(szPerCod);
		} catch (DatosException de) {
			throw tratarDatosException(null, de);
		} catch (Exception e) {
			throw tratarException(null, e);
		}
	}

	/**
	 * Método que devuelve un hashmap con el número de documento.
	 *
	 * @param isu InterfaceSesionUsuario.
	 * @param perCod Clave del registro.
	 * @return Map.
	 * @throws DatosException Cualquier error en los datos.
	 */
	public Map consultaNIFporID(InterfaceSesionUsuario isu, String perCod) throws DatosException {
		Map hsRes = new HashMap();

		try {
			PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
			hsRes = consulta.existeClaveYDatosAgru(perCod);
			if (hsRes == null)
				throw new DatosException("NO_EXISTE_PFS");
		} catch (DatosException e) {
			DatosException de = new DatosException(e.getMensaje());
			de.setStackTrace(e.getStackTrace());
			throw de;
		}

		return hsRes;
	}

	/**
	 * Éste metodo comprueba la visibilidad de una pfs en remoto.
	 * Si la pfs existe en local se recuperan sus colectivos protegidos
	 * para fundirlos con los remotos.
	 *
	 * @param datos La información remota de la pfs
	 * @param isu InterfaceSesionUsuario
	 * @return True si la pfs es visible y false si no lo es
	 * @throws DatosException Cualquier error en los datos.
	 */
	private boolean isPfsRemotaAccesible(InfoPfs datos, InterfaceSesionUsuario isu)
		throws DatosException
	{
		if (myLog.isDebugEnabled())
			myLog.debug(":esVisiblePfsRemota(InfoPfs datos, InterfaceSesionUsuario isu) ");

		boolean res = false;
		try {
			 //Si no esta activada la confidencialidad automaticamente sera accesible
		    String actConf = System.getProperty("sicas.activa.confidencialidad");
		    if (actConf == null || !actConf.equalsIgnoreCase("S"))
		    	return true;

			datos.setInterfaceTV(isu);
			if (datos.getConfidencialidadRemoto()) //Si es confidencial
			{
			    myLog.debug(":esVisiblePfsRemota: La pfs de remoto es confidencial ");
				if (isAccesoProtegidasSinRestriccion(isu.getModulo(), isu.getProceso(), isu.getClave(), isu)) //Si es superlopd
					return true;
				else if (isAccesoProtegidasRestriccionTotal(isu.getModulo(), isu.getProceso(), isu.getClave(), isu)) //Si tiene restricción total
					return false;
				else //Si no es superlopd
				{
					res = false;
					// clonamos informe remoto y isu
					InterfaceSesionUsuario isuTemp = (InterfaceSesionUsuario) DeepClone.clone(isu);
					InfoPfs oInfoPfsRemota = (InfoPfs) DeepClone.clone(datos);

					// guardar variables de modulo y proceso de isu
					// consulta en naciona/autonoma PFS con ISU y NIF
					// comprobar locales y remotos.
					// recuperar variables isu
					String modu = isuTemp.getModulo();
					String proc = isuTemp.getProceso();
					String clave = isuTemp.getClave();
					isuTemp.putModulo("PFS");
					isuTemp.putProceso("ALTA");
					isuTemp.putClave("CONSULTA");

					InfoPfs infoLocal = consultaPersonaFisicaCompleta(
						isuTemp,
						(String) datos.get("CAM_PFS_TIP_DOC"),
						(String) datos.get("CAM_PFS_NUM_DOC"),
						(String) datos.get("CAM_PFS_LET_DOC"));

					// recuperar variables isu
					isuTemp.putModulo(modu);
					isuTemp.putProceso(proc);
					isuTemp.putClave(clave);

					if (infoLocal.getExiste()) {
						if (myLog.isDebugEnabled())
							myLog.debug(
								":consultaPersonaFisicaCompletaSepeE: Los colectivos locales son: "
									+ infoLocal.getCondicionesEspeciales());
						// Relacionamos información local y de remoto utilizando el CAM_PFS_IND_CONF y unimos colectivos.
						String sIndConf = (String) datos.get("CAM_PFS_IND_CONF");
						ArrayList alColeProt = (ArrayList) oInfoPfsRemota.getCondicionesEspeciales();
						// agregar colectivos en oInfoPfs y modificar la columna indCof y tratarlos en macro
						oInfoPfsRemota.setCondicionesEspeciales(
							UtilsServidor.tratamientoCollectiusProtegits(
								isu,
								sIndConf,
								alColeProt,
								infoLocal));
						if (myLog.isDebugEnabled())
							myLog.debug(
								":consultaPersonaFisicaCompletaSepeE: Los colectivos totales son: "
									+ oInfoPfsRemota.getCondicionesEspeciales());
						oInfoPfsRemota.put("CAM_PFS_DEM_PROP", infoLocal.get("CAM_PFS_DEM_PROP"));
					} else
						oInfoPfsRemota.put("CAM_PFS_DEM_PROP", "N");
					
					//Llamamos al método que compruebe si la pfs es visible:
					if (isPfsConfidencialAccesibleGestor(oInfoPfsRemota, isu)) {
						if (myLog.isDebugEnabled())
							myLog.debug(":consultaPersonaFisicaCompletaSepeE: La pfs de remoto no tiene visibilidad ");
						res = true;
					} //final del if si tiene visibilidad en remoto
					
				}
			} //final del if es confidencial en remoto
		} catch (DatosException e) {
			throw new DatosException(e.getMensaje());
		} catch (Exception e) {
			throw new DatosException(e.getMessage());
		}

		if (myLog.isDebugEnabled())
			myLog.debug(":esVisiblePfsRemota::salida " + res);
		return res;
	} //final del método isPfsRemotaAccesible

	/**
	 * Éste metodo comprueba la visibilidad de una pfs para el usuario logueado (GESTOR)
	 * En en los gestores hay que comprobar que el usuario tenga un colectivo de la pfs para
	 * que pueda recuperar la información de la persona física.
	 * Si la pfs no tiene colectivos se evalúa el colectivo 99.
	 *
	 * @param oPfs InfoPfs
	 * @param isu InterfaceSesionUsuario
	 * @return True si la pfs es accesible y false si no lo es.
	 */
	private boolean isPfsConfidencialAccesibleGestor(
		InfoPfs oPfs,
		InterfaceSesionUsuario isu)
	{
		if (myLog.isDebugEnabled())
			myLog.debug("esVisiblePFSRemota (InfoPfs oPfs, InterfaceSesionUsuario isu)");
		boolean res = true;
		try {
			 //Si no esta activada la confidencialidad automaticamente sera accesible
		    String actConf = System.getProperty("sicas.activa.confidencialidad");
		    if (actConf == null || !actConf.equalsIgnoreCase("S"))
		    	return true;
			
			ArrayList coleGeneral = new ArrayList();
			oPfs.setInterfaceTV(isu);
			if (oPfs.getConfidencialidad()) //Si es confidencial
			{
				if (isAccesoProtegidasSinRestriccion(isu.getModulo(), isu.getProceso(), isu.getClave(), isu)) //Si es superlopd
					return true;
				else if (isAccesoProtegidasRestriccionTotal(isu.getModulo(), isu.getProceso(), isu.getClave(), isu)) //Si tiene restricción total
					return false;
				else //Si no es superlopd
				{
					if (myLog.isDebugEnabled())
						myLog.debug("esVisiblePFSRemota:: La pfs es confidencial");

					if (oPfs.get("CAM_PFS_DEM_PROP") != null
						&&
						!((String) oPfs.get("CAM_PFS_DEM_PROP")).equalsIgnoreCase("N")) 
					{
						if (myLog.isDebugEnabled())
							myLog.debug("esVisiblePFSRemota:: La pfs tiene demanda propia");
						coleGeneral = (ArrayList) isu.getColectivosTotal();
					} //final del if if (oPfs.get("CAM_PFS_DEM_PROP") != null)
					else 
					{
						if (myLog.isDebugEnabled())
							myLog.debug("esVisiblePFSRemota:: La pfs no tiene demanda propia");
						coleGeneral = (ArrayList) isu.getColectivosGeneral();
					} //final del else if (oPfs.get("CAM_PFS_DEM_PROP") != null)

					if (myLog.isDebugEnabled())
						myLog.debug("esVisiblePFSRemota:: El usuario tiene los colectivos " + coleGeneral);
					
					ArrayList alColePfs = (ArrayList) oPfs.getCondicionesEspeciales();
					if (myLog.isDebugEnabled())
						myLog.debug("esVisiblePFSRemota:: La pfs tiene los colectivos " + alColePfs);

					List alColePfsClone = (List) DeepClone.clone(alColePfs);
					
					// Sin colectivos se evalúa el colectivo 99
					if ((alColePfsClone == null) || (alColePfsClone.isEmpty())) {
						alColePfsClone = new ArrayList();
						HashMap map = new HashMap();
						map.put("CAM_PFS_COD_COL_PRO", "99");
						alColePfsClone.add(map);
					}
					
					res = false;
					for (int i = 0; i < alColePfsClone.size() && !res; i++)					
					{
						HashMap hsColePfs = (HashMap) alColePfsClone.get(i);
						if (myLog.isDebugEnabled())
							myLog.debug("esVisiblePFSRemota:: Evaluo el colectivo " + (String) hsColePfs.get("CAM_PFS_COD_COL_PRO"));
						
						//Miro si existe un colectivo con ese código:
						if (UtilesInfo.buscaRegistro(coleGeneral, "CAM_SEG_USR_COD_COL_PRO_CAR", (String) hsColePfs.get("CAM_PFS_COD_COL_PRO")) != null)
						{
							if (myLog.isDebugEnabled())
								myLog.debug("esVisiblePFSRemota:: El usuario está autorizado ");
							res = true;
						} //final del if el colectivo existe
					} //final del bucle por los colectivos de la pfs
				} //final del else si no es superlopd
			} //final del if es confidencial
		} catch (Exception e) {
			if (myLog.isDebugEnabled())
				myLog.error("metodo esVisiblePFSRemota en UtilsServidor:   " + e);
			return false;
		}
		if (myLog.isDebugEnabled())
			myLog.debug("esVisiblePFSRemota:: Salida" + res);
		return res;

	} //final del método isPfsConfidencialAccesibleGestor

	
	/**
	 * Método que llama al core para la recuperación de históricos de pfs.
	 *
	 * @param perTipDoc Tipo documento B, S, J etc... Dependiendo de la entidad.
	 * @param perNumDoc Número de documento que define a la persona.
	 * @param perLetDoc Letra de documento que defone a la persona.(S, V etc...)
	 * @param historial Tipo de histórico a consultar.
	 * @param dataInici Data d'inici dels missatges que s'han de recuperar.
	 * @param dataFi Data de fi dels missatges que s'han de recuperar.
	 * @param indColCE Colectivo especial.
	 * @param iiu InterfaceSesionUsuario
	 * @return InfoComunicaciones con la información de salida.
	 */
	public InfoComunicaciones consultarHistorialProtegitRemot(
		String perTipDoc,
		String perNumDoc,
		String perLetDoc,
		String historial,
		String dataInici,
		String dataFi,
		String indColCE,
		InterfaceSesionUsuario iiu,
		String modulo,
		String proceso)
		throws DatosException
	{
		InfoComunicaciones ret = new InfoComunicaciones();
		InfoComunicaciones dades = new InfoComunicaciones();
		String servei = "";

		if (historial.equalsIgnoreCase("CAM_PFS_SEL_HIST_COND_ESPE"))
			servei = "NCECONSK";
		else if (historial.equalsIgnoreCase("CAM_PFS_SEL_HIST_CONFIDEN"))
			servei = "NCDCONSK";
		else {
			ret.addError("ERROR GENERAL REMOTO");
			return ret;
		}

		if (UtilesReglas.conexionTuxedo()) {
			if (!SicasWatchDog.servicioDisponible(servei))
				throw new DatosException("NO HAY CONEXION CON TUXEDO");
			InterfaceServicioComunicaciones com = new InterfaceServicioComunicaciones();
			dades.put("CAM_PFS_TIP_DOC", perTipDoc);
			dades.put("CAM_PFS_NUM_DOC", perNumDoc);
			dades.put("CAM_PFS_LET_DOC", perLetDoc);
			dades.put("CAM_HIST_NEXT_BUFFER","1");
			if (historial.equalsIgnoreCase("CAM_PFS_SEL_HIST_COND_ESPE")) {
				if (dataInici != null)
					dades.put("CAM_HIS_COL_PRO_FEC_INI_CONS", dataInici);
				if (dataFi != null)
					dades.put("CAM_HIS_COL_PRO_FEC_FIN_CONS", dataFi);
				dades.put("CAM_HIS_COL_PRO_COL_PRO_CONS", indColCE);
				ret = com.consultaHistorialCondicionesEspecialesPFS(iiu, dades);
			} else if (historial.equalsIgnoreCase("CAM_PFS_SEL_HIST_CONFIDEN")) {
				if (dataInici != null)
					dades.put("CAM_HIS_CONF_FEC_INI_CONS", dataInici);
				if (dataFi != null)
					dades.put("CAM_HIS_CONF_FEC_FIN_CONS", dataFi);
				ret = com.consultaHistorialConfidencialidadPFS(iiu, dades);
			}
		} //final del if hay que conectar con remoto
		else {
			ret.putAll(dades);
			ret.addError("TUXEDO DESACTIVADO");
		}

		return ret;
	} //final del método consultarHistorialProtegitRemot

	/**
	 * Método que consulta en local los históricos de pfs.
	 *
	 * @param perTipDoc Tipo documento B, S, J etc... Dependiendo de la entidad.
	 * @param perNumDoc Número de documento que define a la persona.
	 * @param perLetDoc Letra de documento que defone a la persona.(S, V etc...)
	 * @param tipusHistorial Tipo de histórico a consultar.
	 * @param dataInici Data d'inici dels missatges que s'han de recuperar.
	 * @param dataFi Data de fi dels missatges que s'han de recuperar.
	 * @param indColCE Colectivo especial.
	 * @param iiu InterfaceSesionUsuario
	 * @return InfoComunicaciones con la información de salida.
	 */
	public InfoComunicaciones consultarHistorialProtegitLocal(
		String perTipDoc,
		String perNumDoc,
		String perLetDoc,
		String tipusHistorial,
		String dataInici,
		String dataFi,
		String indColCE,
		InterfaceSesionUsuario iiu)
		throws DatosException
	{
		InfoComunicaciones ret = new InfoComunicaciones();
		PersonaFisicaConsultas pfsCons = new PersonaFisicaConsultas(iiu);
		List historials = new ArrayList();
		String per_cod = recuperaPerCod(perTipDoc, perNumDoc, perLetDoc, iiu);

		if (per_cod != null) {
			if (tipusHistorial.equalsIgnoreCase("CAM_PFS_SEL_HIST_COND_ESPE"))
				historials =
					pfsCons.consultaHistorialsProtegitsCondEspe(iiu, per_cod, dataInici, dataFi, indColCE);
			else if (tipusHistorial.equalsIgnoreCase("CAM_PFS_SEL_HIST_CONFIDEN"))
				historials = pfsCons.consultaHistorialsProtegitsConfidencialitat(iiu, per_cod, dataInici, dataFi);
			ret =
				construeixMapaRetornHistorialProtegit(
					perTipDoc,
					perNumDoc,
					perLetDoc,
					historials,
					tipusHistorial,
					dataInici,
					dataFi,
					indColCE);
		} //final del if existe per_cod
		else
			ret.addError("NO_EXISTE_PFS");

		return ret;
	} //final del método consultarHistorialProtegitLocal
	
	/**
	 * Método que construye un mapa para devolver los históricos en caso necesario.
	 *
	 * @param tipDoc Tipo documento B, S, J etc... Dependiendo de la entidad.
	 * @param numDoc Número de documento que define a la persona.
	 * @param letDoc Letra de documento que defone a la persona.(S, V etc...)
	 * @param historials Históricos recuperados.
	 * @param tipusHistorial Tipo de histórico consultado.
	 * @param dataInici Data d'inici dels missatges que s'han de recuperar.
	 * @param dataFi Data de fi dels missatges que s'han de recuperar.
	 * @param indColCE Colectivo especial.
	 * @return Map de salida.
	 */
	private InfoComunicaciones construeixMapaRetornHistorialProtegit(
		String tipDoc,
		String numDoc,
		String letDoc,
		List historials,
		String tipusHistorial,
		String dataInici,
		String dataFi,
		String indColCE)
	{
		InfoComunicaciones solucio = new InfoComunicaciones();
		HashMap pfs = new HashMap();
		pfs.put("CAM_PFS_TIP_DOC", tipDoc);
		pfs.put("CAM_PFS_NUM_DOC", numDoc);
		pfs.put("CAM_PFS_LET_DOC", letDoc);
		solucio.put("AGR_DATOS_CONSULTA", pfs);

		if (tipusHistorial.equalsIgnoreCase("CAM_PFS_SEL_HIST_COND_ESPE")) {
			solucio.put("AGR_HIS_COL_PRO_PFS_CONSULTADOS", historials);
			if ((historials == null) || historials.isEmpty()) {
				if ((indColCE != null) && (!indColCE.equals("")))
					solucio.addError("ERPFS0132");
				else if ((dataInici != null) && (!dataInici.equals("")))
					solucio.addError("ERPFS0131");
				else
					solucio.addError("ERPFS0130");
			}
		} //final del if condiciones especiales
		else {
			solucio.put("AGR_HIS_CONF_PFS_CONSULTADOS", historials);
			if ((historials == null) || historials.isEmpty()) {
				if ((dataInici != null) && (!dataInici.equals("")))
					solucio.addError("ERPFS0127");
				else
					solucio.addError("ERPFS0126");
			}
		} //final del else condiciones especiales
		return solucio;
	} //final del método construeixMapaRetornHistorialProtegit

	/*
	 * Método que llama a PersonaFisicaAltas para que inserte
	 * las auditorías de consulta de pfs confidenciales.
	 * @param alPfs List con los datos de las pfs.
	 * @param iiu InterfaceSesionUsuario
	 */
	public void auditarConsultasInformesPfsConf(List alPfs, InterfaceSesionUsuario iiu)
		throws DatosException
	{
		PersonaFisicaAltas alta = new PersonaFisicaAltas(iiu);
		UtilidadesDatos util = UtilidadesDatos.getInstancia();
		Connection con = null;

		try {
			con = util.getConnectionTX(iiu);
			alta.insertarAuditoriaPersConf(alPfs, con, iiu);
		} catch (DatosException de) {
			throw new DatosException(de.getMensaje());
		} catch (Exception e) {
			throw new DatosException(e.getMessage());
		} finally {
			try {
				util.closeConnection(con, iiu);
			} catch (Exception e) {
				Logger l = Logger.getLogger(this.getClass().getName());
				if (l.isDebugEnabled())
					l.debug(
						EJBFachadaPersonaFisicaEJB.class.getName()
							+ "| "
							+ e.getMessage());
			}
		}
	} //final del método auditarConsultasInformesPfsConf

	/** Consulta las pfs según los criterios de colectivos recibidos.
	 * @param hmCriteris
	 * @param isu
	 * @return alresultado
	 * @throws DatosException Cualquier error en los datos.
	 */
	public List<InfoPfs> consultaPfsPorColectivos (HashMap<String,Object> hmCriteris, InterfaceSesionUsuario isu) throws DatosException{
		List<InfoPfs> alresultado = null;
		PersonaFisicaConsultasMasivas consultaMasiva = null;
		try {
			consultaMasiva = new PersonaFisicaConsultasMasivas();
			alresultado = consultaMasiva.consultaPorColectivos(hmCriteris, isu);
			
		} catch (DatosException de) {
			throw tratarDatosException(null, de);
		} catch (Exception e) {
			throw tratarException(null, e);
		}
		return alresultado;
	} // Fin consultaPfsPorColectivos
	
	/** Modifica las condiciones protegidas de las pfs según el parámetro recibido.
	 * @param sParametro
	 * @param iiu
	 * @return hsDatos
	 * @throws DatosException Cualquier error en los datos.
	 */
	public Map modificarCondProtPfsPorParametro(String sParametro,
			InterfaceSesionUsuario iiu) throws DatosException {
		PersonaFisicaModificacion modi = new PersonaFisicaModificacion(iiu);
		UtilidadesDatos util = UtilidadesDatos.getInstancia();
		Connection con = null;
		Map hsDatos = new HashMap();

		try {
			con = util.getConnectionTX(iiu);
			hsDatos = modi.modificarCondProtPfsPorParametro(sParametro, con);
				
		} catch (DatosException de) {
			throw new DatosException(de.getMensaje());
		} catch (Exception e) {
			throw new DatosException(e.getMessage());
		} finally {
			try {
				util.closeConnection(con, iiu);
			} catch (Exception e) {
				Logger l = Logger.getLogger(this.getClass().getName());
				if (l.isDebugEnabled())
					l.debug(EJBFachadaPersonaFisicaEJB.class.getName() + "| "
							+ e.getMessage());
			}
		}

		return hsDatos;

	}

	/**
	 * Método que consulta la información de confidencialidad de las
	 * personas físicas recibidas.
	 *
	 * @param isu InterfaceSesionUsuario.
	 * @param datos id confidencialidad y condiciones especiales de la persona con idconfidencialidad.
	 * @return List con información agregada.
	 * @throws DatosException.
	 */
	public List consultaListaCodConfPfs(InterfaceSesionUsuario isu, ArrayList datos)
		throws DatosException
	{
		try {
			PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
			return consulta.consultaConfidenciales(datos);
		} catch (DatosException de) {
			throw tratarDatosException(null, de);
		} catch (Exception e) {
			throw tratarException(null, e);
		}
	}

	
	/**
	 * Este método genérico realiza la consulta de una PFS en varios orígenes de datos. 
	 * 	
	 * Puede utilizarse en lugar de los métodos:
	 * - consultaPersonaFisicaCompleta(): solicitará información a las fuente de datos locales
	 * - consultaPersonaFisicaCompletaSepeE(): solicitará información a las fuente de datos remota
	 * 
	 * @param sesionUsuario
	 * @param infoPfs datos de la PFS a consultar
	 * 
	 * @return infoPfs información de la PFS
	 * 
	 * @throws DatosException
	 */
	public InfoPfs ConsultaGenericaPfs(InterfaceSesionUsuario sesionUsuario, InfoPfs infoPfs) throws DatosException {
		InfoPfs info = new InfoPfs();
		info.setInterfaceTV(sesionUsuario);
		InfoPfs infoRemoto = null;
		boolean tuxedo = false;

		UtilidadesDatos util = UtilidadesDatos.getInstancia();
		
		if (infoPfs == null)
			return util.getInfoPfsInexistente(sesionUsuario, null);

		//
		// Obtener parámetros para la consulta
		//
		String tipoDocumento = (String)infoPfs.get("CAM_PFS_TIP_DOC");
		String numeroDocumento = (String)infoPfs.get("CAM_PFS_NUM_DOC");
		String letraDocumento = (String)infoPfs.get("CAM_PFS_LET_DOC");
		
		try {
			info = consultaPersonaFisicaCompleta(sesionUsuario, infoPfs);
			if (info.isErrores()) 
				return info;

			if (info.getExiste() && info.getActivada()) { //Si existe y está activada devolvemos la información local
				info.put("PROCEDENCIA", "PROCEDENCIA_CCAA");			
				return info;
			}
			
			if (!info.getExiste()) {
				// Comprobar si la pfs es accesible para el usuario
				Boolean access = isPfsAccesible(tipoDocumento, numeroDocumento, letraDocumento, sesionUsuario);
				if ((access != null) && (!access.booleanValue())) {
					info = new InfoPfs();
					info.putAll(infoPfs);
					info.getErrores().clear();
					info.addError("PFS_VVG_NO_VISIBLE");
					return info;
				}
			}

			tuxedo = UtilesReglas.conexionTuxedo();
			if (!tuxedo) //Si no ha tuxedo devolvemos la información en local
				return info;

			//Si no existe o no está activada en local la consultamos en remoto
			infoRemoto = consultaPersonaFisicaCompletaSepeE(sesionUsuario, tipoDocumento, numeroDocumento, letraDocumento);

			if (infoRemoto.isErrores()) {
				info.setErrores(infoRemoto.getErrores());
				return info;
			}

			//Si no existe en remoto devolvemos la información local y sale
			if (!infoRemoto.getExiste()) {
				if (!info.getErrores().contains("NO_EXISTE_PFS"))
					info.addError("NO_EXISTE_PFS");
				return info;
			}

			//Si existe en remoto y no está información local nos quedamos la información remota
			if (!info.getExiste()) {
				if (infoRemoto.getExisteConIdNuevo()) {
					info = ConsultaGenericaPfs(sesionUsuario, infoRemoto);
					if (!info.isErrores()) {
						if (!info.getExiste()) {
							info = new InfoPfs();
							info.setInterfaceTV(sesionUsuario);
							info.putAll(infoRemoto);
							info.put("CAM_PFS_DEM_PROP", "N");
						}
						info.addError("PFS_CAMBIO_ID");
					}
				} else {
					info = new InfoPfs();
					info.setInterfaceTV(sesionUsuario);
					info.putAll(infoRemoto);
					info.put("CAM_PFS_DEM_PROP", "N");
					info.put("PROCEDENCIA", "PROCEDENCIA_SEPE");			
				}					
			}

			//Si la información obtenida no está activada nos quedamos la información remota
			if (!info.getActivada()) {
			    info.putAll(infoRemoto);
			    info.put("CAM_PFS_DEM_PROP", "N");
				info.put("PROCEDENCIA", "PROCEDENCIA_CCAA");			
			}
			
		} catch (Exception e) {
			myLog.error(e);
			throw new DatosException("ERROR GENERAL DATOS");
		}

		return info;
	}
	
	
	/** 
	 * Funcion donde se realiza la consulta de agrupación de personas desde el EJB Local
	 * @param isu
	 * @param datos
	 * @return
	 */
	public InfoList agrupacionConsultaLocal(InterfaceSesionUsuario isu, InfoAgrupacionPFS datos){
		if (myLog.isDebugEnabled()) myLog.debug("agrupacionConsultaLocal " + datos);
		InfoList salida = new InfoList();
		Connection conn = null;
		UtilidadesDatos util = UtilidadesDatos.getInstancia();
		AgrupacionDAO agrDAO = AgrupacionDAOImpl.getInstancia();
		PersonaFisica pfs = new PersonaFisica();
		try{			
			conn = util.getConnectionTX(isu);
			salida = agrDAO.consultarAgrupacion(pfs, conn, datos);		
		}catch(Exception e){
			myLog.error(e);
			salida.addError("ERROR GENERAL DATOS");
		}finally{
			try{util.closeConnection(conn, isu);}															
				catch(DatosException ex){myLog.error("ERROR EN CONNECTION");}
			if (myLog.isDebugEnabled()) myLog.debug("FIN agrupacionConsultaLocal " + salida);
		}
		return salida;
	}
	/** 
	 * Funcion donde se realiza el alta de agrupación de personas desde el EJB Local
	 * @param isu
	 * @param datos
	 * @return
	 */
	public InfoAgrupacionPFS agrupacionAltaLocal(InterfaceSesionUsuario isu, InfoAgrupacionPFS datos){
		if (myLog.isDebugEnabled()) myLog.debug("agrupacionAltaLocal " + datos);
		Connection conn = null;
		UtilidadesDatos util = UtilidadesDatos.getInstancia();
		AgrupacionDAO agrDAO = AgrupacionDAOImpl.getInstancia();
		PersonaFisica pfs = new PersonaFisica();
		Map auditoria = new HashMap();
		try{			
			conn = util.getConnectionTX(isu);			
			auditoria.put("AUD_FEC", new Fecha().fechaAStringCom());
			auditoria.put("AUD_USR_ID", isu.getIdUsuario());
			datos = agrDAO.altaAgrupacion(pfs, conn, datos, auditoria);			
		}catch(Exception e){
			myLog.error(e);
			datos.addError("ERROR GENERAL DATOS");
		}finally{
			try{util.closeConnection(conn, isu);}															
				catch(DatosException ex){myLog.error("ERROR EN CONNECTION");}
			if (myLog.isDebugEnabled()) myLog.debug("FIN agrupacionAltaLocal " + datos);
		}
		return datos;
	}
	/** 
	 * Funcion donde se realiza la modificación de agrupación de personas desde el EJB Local
	 * @param isu
	 * @param datos
	 * @return
	 */
	public InfoAgrupacionPFS agrupacionModificaLocal(InterfaceSesionUsuario isu, InfoAgrupacionPFS datos){
		if (myLog.isDebugEnabled()) myLog.debug("agrupacionModificaLocal " + datos);
		Connection conn = null;
		UtilidadesDatos util = UtilidadesDatos.getInstancia();
		AgrupacionDAO agrDAO = AgrupacionDAOImpl.getInstancia();
		PersonaFisica pfs = new PersonaFisica();
		Map auditoria = new HashMap();
		String clave; 
		InfoAgrupacionPFS agrLocal;
		try{			
			clave = (String) datos.get("CAM_CLAV_AGRU");
			if (clave == null || "".equalsIgnoreCase(clave))
				throw new DatosException("ERROR GENERAL DATOS");			
			conn = util.getConnectionTX(isu);
			agrLocal = agrDAO.consultarAgrupacionPorClave(isu, pfs, conn, clave);
			if (agrLocal.getErrores() !=null && !agrLocal.getErrores().isEmpty())
				return agrLocal;
			if ("NAGMESCW".equalsIgnoreCase(isu.getClave())){
				PersonaFisicaAltas altas = new PersonaFisicaAltas(isu);
				String perCodRes = (String) datos.get("CAM_PER_COD_PFS_RES");
				if(perCodRes!=null){
					// registra en el historial de la persona indicada la acción "16"
					altas.altaHistorialTipoAcciones(conn, perCodRes,
							"16");
				}					
			}
			agrLocal.putAll(datos);			
			auditoria.put("AUD_FEC", new Fecha().fechaAStringCom());
			auditoria.put("AUD_USR_ID", isu.getIdUsuario());
			datos = agrDAO.modificacionAgrupacion(pfs, conn, agrLocal, auditoria);			
		}catch(Exception e){
			myLog.error(e);
			datos.addError("ERROR GENERAL DATOS");
		}finally{
			try{util.closeConnection(conn);}															
				catch(DatosException ex){myLog.error("ERROR EN CONNECTION");}
			if (myLog.isDebugEnabled()) myLog.debug("FIN agrupacionModificaLocal " + datos);
		}
		return datos;
	}
	/** 
	 * Funcion donde se realiza la consulta por clave de agrupación de personas desde el EJB Local
	 * @param isu
	 * @param clave
	 * @return
	 */
	public InfoAgrupacionPFS agrupacionConsultaPorClave(InterfaceSesionUsuario isu, String clave){
		if (myLog.isDebugEnabled()) myLog.debug("agrupacionConsultaPorClave " + clave);
		Connection conn = null;
		UtilidadesDatos util = UtilidadesDatos.getInstancia();
		AgrupacionDAO agrDAO = AgrupacionDAOImpl.getInstancia();
		PersonaFisica pfs = new PersonaFisica();
		InfoAgrupacionPFS agrLocal = new InfoAgrupacionPFS();
		try{			
			if (clave == null || "".equalsIgnoreCase(clave))
				throw new DatosException("ERROR GENERAL DATOS");			
			conn = util.getConnectionTX(isu);
			agrLocal = agrDAO.consultarAgrupacionPorClave(isu, pfs, conn, clave);			
		}catch(Exception e){
			myLog.error(e);
			agrLocal.addError("ERROR GENERAL DATOS");
		}finally{
			try{util.closeConnection(conn);}															
				catch(DatosException ex){myLog.error("ERROR EN CONNECTION");}
			if (myLog.isDebugEnabled()) myLog.debug("FIN agrupacionConsultaPorClave " + agrLocal);
		}
		return agrLocal;
	}
	/** 
	 * Funcion donde se realiza la consultar la agrupación de personas desde el EJB Remoto (Tuxedo).
	 * @param isu
	 * @param datos
	 * @return
	 */
	public InfoList agrupacionConsultaRemoto(InterfaceSesionUsuario isu, InfoAgrupacionPFS datos){
		if (myLog.isDebugEnabled()) myLog.debug("agrupacionConsultaRemoto " + datos);
		InfoList salida = new InfoList();
		Connection conn = null;
		UtilidadesDatos util = UtilidadesDatos.getInstancia();
		AgrupacionRemoto agrRemoto = AgrupacionRemotoImpl.getInstancia();
		try{			
			if (UtilesReglas.conexionTuxedo()){				
				if (SicasWatchDog.servicioDisponible("NAGCONSK"))	{
					conn = util.getConnectionTX(isu);
					salida = agrRemoto.consultaAgrupacion(isu, datos);					
				}else{
					salida.addError("NO HAY CONEXION CON TUXEDO");
				}
			}else{
				salida.addError("TUXEDO DESACTIVADO");
			}
		}catch(Exception e){
			myLog.error(e);
			salida.addError("ERROR GENERAL DATOS");
		}finally{
			try{util.closeConnection(conn, isu);}															
				catch(DatosException ex){myLog.error("ERROR EN CONNECTION");}
			if (myLog.isDebugEnabled()) myLog.debug("FIN agrupacionConsultaRemoto " + datos);
		}
		return salida;
	}
	/** 
	 * Funcion donde se realiza las validaciones para la agrupación de personas desde el EJB Local
	 * y las validaciones remotas con Tuxedo
	 * @param isu
	 * @param datos
	 * @return
	 */
	public InfoAgrupacionPFS agrupacionValidacionPrevias(InterfaceSesionUsuario isu, InfoAgrupacionPFS datos){
		if (myLog.isDebugEnabled()) myLog.debug("agrupacionValidacionPrevias ");
		Connection conn = null;
		UtilidadesDatos util = UtilidadesDatos.getInstancia();
		AgrupacionRemoto agrupacionRemoto = AgrupacionRemotoImpl.getInstancia();
		List errores = new ArrayList();
		String tipoDocumentoP;
		String numeroDocumentoP;
		String letraDocumentoP;
		String tipoDocumentoS;
		String numeroDocumentoS;
		String letraDocumentoS;		
		InfoPfs infoPrin = null;
		InfoPfs infoSec = null;
		boolean agrupablePrin = false;
		boolean agrupableSec = false;		
		try{
			if (UtilesReglas.conexionTuxedo()){
				if (!SicasWatchDog.servicioDisponible("NAGVAPSK"))	{
					datos.addError("NO HAY CONEXION CON TUXEDO");
					return datos;
				}				
			}else{
				datos.addError("TUXEDO DESACTIVADO");	
				return datos;
			}
			conn = util.getConnectionTX(isu);
			tipoDocumentoP = (String) datos.get("CAM_TIPO_DOC_NIF_PFP_AGRU");
			numeroDocumentoP =(String) datos.get("CAM_NUM_DOC_NIF_PFP_AGRU");
			letraDocumentoP = (String) datos.get("CAM_LET_DOC_NIF_PFP_AGRU");
			tipoDocumentoS = (String) datos.get("CAM_TIPO_DOC_NIF_PFS_AGRU");
			numeroDocumentoS =(String) datos.get("CAM_NUM_DOC_NIF_PFS_AGRU");
			letraDocumentoS = (String) datos.get("CAM_LET_DOC_NIF_PFS_AGRU");			
			if (tipoDocumentoP == null || numeroDocumentoP == null || letraDocumentoP == null ||
				tipoDocumentoS == null || numeroDocumentoS == null || letraDocumentoS == null){
				if (myLog.isDebugEnabled()) myLog.debug("Faltan datos");
				datos.addError("PFS_AGRU_PARAMETROS_ENTRADA");				
				return datos;
			}			
			infoPrin = new InfoPfs();
			infoPrin.setInterfaceTV(isu);
			infoPrin.put("CAM_PFS_TIP_DOC", tipoDocumentoP);
			infoPrin.put("CAM_PFS_NUM_DOC", numeroDocumentoP);
			infoPrin.put("CAM_PFS_LET_DOC", letraDocumentoP);
			infoSec = new InfoPfs();
			infoSec.setInterfaceTV(isu);
			infoSec.put("CAM_PFS_TIP_DOC", tipoDocumentoS);
			infoSec.put("CAM_PFS_NUM_DOC", numeroDocumentoS);
			infoSec.put("CAM_PFS_LET_DOC", letraDocumentoS);		
			infoPrin = agrupacionEsPfsAgrupable (isu, infoPrin);
			if (infoPrin.getErrores() !=null && !infoPrin.getErrores().isEmpty()){
				// tenemos errores dentro del principal, los pasamos a errores propios de agrupación
				List erroresPfs = infoPrin.getErrores();
				String error;
				for(int i = 0; erroresPfs != null && i < erroresPfs.size(); i++){
					error = (String)erroresPfs.get(i);
					if ("NO_EXISTE_PFS".equalsIgnoreCase(error))
						errores.add("PFS_AGRU_PFS_PRI_NO_EXISTE");
					else if ("NO_EXISTE_PFS_LOCAL".equalsIgnoreCase(error))
						errores.add("PFS_AGRU_PFS_PRI_NO_EXISTE");
					else if ("EXISTE_PFS_DESACTIVADA".equalsIgnoreCase(error))
						errores.add("PFS_AGRU_NO_PERM_PF_ACTIVA");	
					else
						errores.add(error);// otros errores
				}
			}else
				agrupablePrin = true;

			if (!agrupablePrin){
				datos.setErrores(errores);
				return datos;
			}
			
			infoSec = agrupacionEsPfsAgrupable (isu, infoSec);
			if (infoSec.getErrores() !=null && !infoSec.getErrores().isEmpty()){
				// tenemos errores dentro del secundario, los pasamos a errores propios de agrupación
				List erroresPfs = infoSec.getErrores();
				String error;
				for(int i = 0; erroresPfs != null && i < erroresPfs.size(); i++){
					error = (String)erroresPfs.get(i);
					if ("NO_EXISTE_PFS".equalsIgnoreCase(error))
						errores.add("PFS_AGRU_PFS_SEC_NO_EXISTE");
					else if ("NO_EXISTE_PFS_LOCAL".equalsIgnoreCase(error))
						errores.add("PFS_AGRU_PFS_SEC_NO_EXISTE");
					else if ("EXISTE_PFS_DESACTIVADA".equalsIgnoreCase(error))
						errores.add("PFS_AGRU_NO_PERM_PF_ACTIVA");	
					else
						errores.add(error);// otros errores
				}
			}else
				agrupableSec = true;
			if (!agrupableSec){
				datos.setErrores(errores);
				return datos;
			}

			if (!validacionGJAgrupacionDemanda(infoPrin, infoSec, isu)){
				errores.add("PFS_AGRU_CON_GARANTIA_JUVENIL");
				datos.setErrores(errores);
				return datos;
			}
			datos.setPfsPrincipal(infoPrin);
			datos.setPfsSecundaria(infoSec);
			datos = agrupacionRemoto.validacionAgrupacion(isu, datos);
			// sacar el codigo de las personas
			if (datos.getErrores()==null || datos.getErrores().isEmpty()){
				datos.put("CAM_PER_COD_PFS_PRI", infoPrin.get("CAM_PFS_COD"));
				datos.put("CAM_PER_COD_PFS_SEC", infoSec.get("CAM_PFS_COD"));				
			}
				
		}catch(Exception e){
			myLog.error("Error en la validació de l'agrupació: ",e);
			datos.addError("PFS_AGRU_ERROR_GENERAL_VALIDACION_PREVIA");				
			return datos;
		}finally{
			try{util.closeConnection(conn);}															
				catch(DatosException ex){myLog.error("ERROR EN CONNECTION");}
			if (myLog.isDebugEnabled()) myLog.debug("FIN agrupacionValidacionPrevias " + datos);
		}
		return datos;
	}
	
	/**
	 * Función que devuelve booleano indicando si una persona pertenece aL colectivo de especial atención de  la dimensión de GJ 
	 * @param isu
	 * @param infoPfs
	 * @return
	 * @throws DatosException 
	 * @throws SicasException 
	 */
	private boolean perteneceGJ (InterfaceSesionUsuario isu, InfoPfs infoPfs) throws DatosException, RemoteException, SicasException{
		
		EJBFachadaDemanda ejbDem= null;
		
		if (myLog.isDebugEnabled()) myLog.debug("perteneceaPGJ " + infoPfs);
		String tipDoc, numDoc, letDoc;
		tipDoc = (String)infoPfs.get("CAM_PFS_TIP_DOC");
		numDoc = (String)infoPfs.get("CAM_PFS_NUM_DOC");
		letDoc = (String)infoPfs.get("CAM_PFS_LET_DOC");
		
		try{
			
			ejbDem = FactoriaDemanda.getFachadaDemanda();
			
			if(infoPfs.isPGJ())
			{
				if (ejbDem.tieneColectivoEspecial(tipDoc, numDoc, letDoc, isu, "41"))
					return true;
			}
			return false;
			
		}finally{
			UtilsServidor.removeEJB(ejbDem, null);
		}
	}	
	
	/**
	 * Validción de agrupaci-o de demandas.
	 * Si demanda secundaria tiene garantia-juvenil y la primaria no no se puede agrupar
	 * @param infoPrin, InfoPfs, persona Principal
	 * @param infoSec, InfoPfs, persona Secundaria
	 * @param isu, InterfaceSesionUsuario, datos de la sesion de usuario en Sicas
	 * @return boolean, indicando si se puede agrupar
	 * @throws DatosException 
	 * @throws SicasException 
	 */
	public boolean validacionGJAgrupacionDemanda(InfoPfs infoPrin, InfoPfs infoSec, InterfaceSesionUsuario isu) throws DatosException, RemoteException, SicasException{
		
		String tipDocPrin, numDocPrin, letDocPrin, tipDocSec, numDocSec, letDocSec;
		tipDocPrin = (String)infoPrin.get("CAM_PFS_TIP_DOC");
		numDocPrin = (String)infoPrin.get("CAM_PFS_NUM_DOC");
		letDocPrin = (String)infoPrin.get("CAM_PFS_LET_DOC");
		tipDocSec = (String)infoSec.get("CAM_PFS_TIP_DOC");
		numDocSec = (String)infoSec.get("CAM_PFS_NUM_DOC");
		letDocSec = (String)infoSec.get("CAM_PFS_LET_DOC");

				if (!perteneceGJ(isu, infoPrin) && perteneceGJ(isu, infoSec))
				{
					return false;
				}

		return true;
	}
	/**
	 * Funcion que devuelve true si una demanda tiene itineraris y false sino.
	 * @param isu
	 * @param infoPfs
	 * @param ejbDem
	 * @return
	 * @throws DatosException
	 * @throws RemoteException
	 */
	
	private boolean isDemandaAmbItineraris(InterfaceSesionUsuario isu, InfoPfs infoPfs,
			EJBFachadaDemanda ejbDem) throws DatosException, RemoteException {

		boolean retorno = false;

		InfoItinServer info = ItinerarisDemFactory.crearInfoItinServer(isu);
		info.setTipDoc((String) infoPfs.get("CAM_PFS_TIP_DOC"));
		info.setNumDoc((String) infoPfs.get("CAM_PFS_NUM_DOC"));
		info.setLetDoc((String) infoPfs.get("CAM_PFS_LET_DOC"));
		String perCod = (String) infoPfs.get("CAM_PFS_COD");

		InfoList infoList = ejbDem.consultarItineraris(isu,false,info);

		if (infoList != null && infoList.getErrores().isEmpty()) {
			List itinerarisDemanda = infoList.getLista();
			if (itinerarisDemanda != null && itinerarisDemanda.size() > 0) {
				retorno = true;
			}
		}

		return retorno;
	}

	/** 
	 * Funcion que detecta si una persona es agrupable y devuelve su información
	 * @param isu
	 * @param infoPfs
	 * @return
	 */ 
	private InfoPfs agrupacionEsPfsAgrupable(InterfaceSesionUsuario isu, InfoPfs infoPfs){
		if (myLog.isDebugEnabled()) myLog.debug("esPfsAgrupable " + infoPfs);
		List errores = new ArrayList();
		EJBFachadaDemanda ejbDem = null;
		String tipDoc, numDoc, letDoc;
		tipDoc = (String)infoPfs.get("CAM_PFS_TIP_DOC");
		numDoc = (String)infoPfs.get("CAM_PFS_NUM_DOC");
		letDoc = (String)infoPfs.get("CAM_PFS_LET_DOC");
		Boolean inscrita = new Boolean(true);
		try{
			infoPfs = ConsultaGenericaPfs(isu, infoPfs);
			if (!infoPfs.getExiste()){
				errores.add("NO_EXISTE_PFS");
			}
			if (errores.isEmpty())
				if (!"PROCEDENCIA_CCAA".equalsIgnoreCase(infoPfs.getProcedencia()))
					errores.add("NO_EXISTE_PFS_LOCAL");
			if (errores.isEmpty())
				if (!infoPfs.getActivada())
					errores.add("EXISTE_PFS_DESACTIVADA");
			if (errores.isEmpty()){
				// validar la inscripción como demandante si no se da => error
				ejbDem = FactoriaDemanda.getFachadaDemanda();
				inscrita = ejbDem.estaInscritaCA(tipDoc, numDoc, letDoc, isu, null, null);
				if (inscrita == null ||  (!inscrita && UtilesReglas.conexionTuxedo()) ){
					// demanda remota
					InfoDem infoDem = ejbDem.consultarDemandaCompletaRemoto(tipDoc, numDoc, letDoc, isu, null, null);
					if ((infoDem.getErrores() == null || infoDem.getErrores().isEmpty()) 
							&&  infoDem.getExiste()){
						String UAGIns = (String)infoDem.get("CAM_DEM_UAG_INS");
						inscrita = new Boolean(net.zenremex.demanda.util.UtilidadesDatos.getInstancia().estaInscritaCA(isu, UAGIns));
						if (!inscrita)
							errores.add("PFS_AGRU_NO_DEMANDA_PROPIA");
					}
				}
			}
			
			if (!errores.isEmpty())
				infoPfs.setErrores(errores);			
		}catch(Exception e){
			myLog.error("Error en la validació de l'agrupació: ",e);
			infoPfs.addError("PFS_AGRU_ERROR_GENERAL_VALIDACION_PREVIA");				
			return infoPfs;
		}finally{
			if (ejbDem != null){
				try {
					ejbDem.remove();
				} catch (Exception e) {
					myLog.error(e);
				}
			}
			if (myLog.isDebugEnabled()) myLog.debug("FIN esPfsAgrupable " + infoPfs);
		}		 
		return infoPfs;
	}




	
	/** Alta de Agrupación a partir de dos personas físicas */

	public InfoAgrupacionPFS agrupacionNAGSARCK(InterfaceSesionUsuario isu,	InfoAgrupacionPFS datos) {
	
		if(myLog.isDebugEnabled())
			myLog.debug("agrupacionNAGSARCK: " + datos);
			
		Connection conn = null;

		UtilidadesDatos util = UtilidadesDatos.getInstancia();
		PersonaFisica pfs = new PersonaFisica();
		AgrupacionDAO agrDAO = AgrupacionDAOImpl.getInstancia();
		Map auditoria = new HashMap();
		auditoria.put("AUD_USR_ID", isu.getIdUsuario());
		auditoria.put("AUD_CMA_ORI", "00");
		net.zenremex.demanda.util.UtilidadesDatos utiles = net.zenremex.demanda.util.UtilidadesDatos.getInstancia();
		EJBFachadaDemanda ejbDem = null;
		boolean bExistePfsPri = true;
		boolean bExistePfsSec = true;

		try {
		
			conn = util.getConnectionTX(isu);
			
			String tipoDocPrin = (String) datos.get("CAM_TIPO_DOC_NIF_PFP_AGRU");
			String numDocPrin = (String) datos.get("CAM_NUM_DOC_NIF_PFP_AGRU");
			String letDocPrin = (String) datos.get("CAM_LET_DOC_NIF_PFP_AGRU");

			InfoPfs infoPfsPri = new InfoPfs();
			infoPfsPri.setInterfaceTV(isu);
			infoPfsPri.put("CAM_PFS_TIP_DOC", tipoDocPrin);
			infoPfsPri.put("CAM_PFS_NUM_DOC", numDocPrin);
			infoPfsPri.put("CAM_PFS_LET_DOC", letDocPrin);

			String tipoDocSecu = (String) datos.get("CAM_TIPO_DOC_NIF_PFS_AGRU");
			String numDocSecu = (String) datos.get("CAM_NUM_DOC_NIF_PFS_AGRU");
			String letDocSecu = (String) datos.get("CAM_LET_DOC_NIF_PFS_AGRU");

			InfoPfs infoPfsSec = new InfoPfs();
			infoPfsSec.setInterfaceTV(isu);
			infoPfsSec.put("CAM_PFS_TIP_DOC", tipoDocSecu);
			infoPfsSec.put("CAM_PFS_NUM_DOC", numDocSecu);
			infoPfsSec.put("CAM_PFS_LET_DOC", letDocSecu);

			// La Agrupación debe estar en estado G
			String estado = (String) datos.get("CAM_ESTA_AGRU");
			if(!"G".equalsIgnoreCase(estado)) {
				datos.addError("PFS_AGRU_AGRU_ESTADO_ERRONEO");
				return datos;
			}

			// Validamos que no sean las mismas Personas Físicas
			if (tipoDocPrin.equalsIgnoreCase(tipoDocSecu)
					&& numDocPrin.equalsIgnoreCase(numDocSecu)
					&& letDocPrin.equalsIgnoreCase(letDocSecu)) {
				datos.addError("PFS_AGRU_PFS_IGUALES");
				return datos;
			}
			
			/* Identificamos a las Personas Físicas Principal y Secundaria
			 * Validamos la existencia y activación de ambas.
			 * Obtenemos su per_cod
			 */
			
			// Personas Principal
			String perCodPri = recuperaPerCod(tipoDocPrin, numDocPrin, letDocPrin, isu);

			// Si no existe se marca como no existente
			if (perCodPri == null) {
				bExistePfsPri = false;
			} else {
	
				// Si está DESACTIVADA se marca como no existente
			    boolean activa = estaActiva(tipoDocPrin, numDocPrin, letDocPrin, isu);
	
				if (!activa) {
					bExistePfsPri = false;
				}
	
			}
			
			// Personas Secundaria
			String perCodSec = recuperaPerCod(tipoDocSecu, numDocSecu, letDocSecu,isu);

			// Si no existe se marca como no existente
			if (perCodSec == null) {
				bExistePfsSec = false;
			} else {

				boolean activa = estaActiva(tipoDocSecu, numDocSecu, letDocSecu,isu);
	
				if (!activa) {
					bExistePfsSec = false;
				}
	
			}

			// Al menos una de las dos debe existir y estar activa
			if (!bExistePfsPri && !bExistePfsSec) {
				datos.addError("PFS_AGRU_PFS_PRI_NO_EXISTE_CA_SOL");
				return datos;
			}

			// La que no exista o esté desactivada se activa o se da de alta
			if (!bExistePfsPri) {
				if (perCodPri != null) {
					infoPfsPri = activaPersonaFisica(isu, infoPfsPri);
				} else {
					infoPfsPri = altaActivacionPersonaFisica(isu, infoPfsPri);
				}
				if (infoPfsPri.getErrores() != null && !infoPfsPri.getErrores().isEmpty()) {
					datos.addError("PFS_AGRU_PFS_PRI_NO_EXISTE_CA_SOL");
					return datos;
				}
			}
			if (!bExistePfsSec) {
				if (perCodSec != null) {
					infoPfsSec = activaPersonaFisica(isu, infoPfsSec);
				} else {
					infoPfsSec = altaActivacionPersonaFisica(isu, infoPfsSec);
				}
				if (infoPfsSec.getErrores() != null && !infoPfsSec.getErrores().isEmpty()) {
					datos.addError("PFS_AGRU_PFS_SEC_NO_EXISTE_CA_SOL");
					return datos;
				}
			}
						
			// Verificamos el estado de las inscripciones en demanda.
			ejbDem = FactoriaDemanda.getFachadaDemanda();
			Boolean bInscritaPri = true;
			if (bExistePfsPri && ejbDem.existeLocal(tipoDocPrin, numDocPrin, letDocPrin, isu, null, null)) {// Personas Principal
				bInscritaPri = ejbDem.estaInscritaCA(tipoDocPrin, numDocPrin, letDocPrin, isu, null, null);
				if(!bInscritaPri){
					datos.addError("PFS_AGRU_PFS_PRI_NO_DEM_CA_SOL");
					return datos;
				}
			}
			Boolean bInscritaSec = true;
			if (bExistePfsSec && ejbDem.existeLocal(tipoDocSecu, numDocSecu, letDocSecu, isu, null, null)) {// Personas Secundaria
				bInscritaSec = ejbDem.estaInscritaCA(tipoDocSecu, numDocSecu, letDocSecu, isu, null, null);
				if(!bInscritaSec){
					datos.addError("PFS_AGRU_PFS_PRI_NO_DEM_CA_SOL");
					return datos;
				}
			}
			
			/* Personas Físicas Principal y Secundaria */
			
			// Recuperación de datos para verificar las sincronizaciones
			infoPfsPri = consultaPersonaFisicaCompleta(isu, perCodPri);

			/* Personas Principal - Sincronizamos el NIVE */
			String indNivPfsPri = (String) ((String) infoPfsPri.get("IND_NIV_01"));
			String indNivPfsPriInb = (String) datos.get("IND_NIV_01_PF_PRINCIPAL");
			long lIndNivPri = Long.parseLong(indNivPfsPri);
			long lIndNivPriInb = Long.parseLong(indNivPfsPriInb);
			if (lIndNivPri != lIndNivPriInb) {
				datos.addError("PFS_AGRU_PFS_PRI_SINC_NIVE");
				return datos;
			}

			/* Personas Principal - Sincronizamos la DEMANDA */
			InfoComunicaciones oInfoCom = new InfoComunicaciones();
			Map indicadores = new HashMap();
			if(bInscritaPri){				
				oInfoCom.put("CAM_PFS_TIP_DOC", tipoDocPrin );
				oInfoCom.put("CAM_PFS_NUM_DOC", numDocPrin );
				oInfoCom.put("CAM_PFS_LET_DOC", letDocPrin );
				indicadores = ejbDem.consultarIndicadoresSispe(oInfoCom, isu);
				long indNivDemPri = utiles.sumarIndicadores((Map) indicadores.get("INDICADORES_NIVEL"), null);
				long indNivDemPriInb = Long.parseLong((String) datos.get("IND_NIV_01_DEM_PRINCIPAL"));
				if (indNivDemPri != indNivDemPriInb) {
					datos.addError("PFS_AGRU_ERR_SINC_DEM");
					return datos;
				}
			}
	
			/* Personas Secundaria - Sincronizamos el NIVE */
			infoPfsSec = consultaPersonaFisicaCompleta(isu, perCodSec);

			String indNivPfsSec = (String) ((String) infoPfsSec.get("IND_NIV_01"));
			String indNivPfsSecInb = (String) datos.get("IND_NIV_01_PF_SECUNDARIA");
			long lIndNivSec = Long.parseLong(indNivPfsSec);
			long lIndNivSecInb = Long.parseLong(indNivPfsSecInb);
			if (lIndNivSec != lIndNivSecInb) {
				datos.addError("PFS_AGRU_PFS_SEC_SINC_NIVE");
				return datos;
			}

			/* Personas Secundaria - Sincronizamos la DEMANDA */
			oInfoCom = new InfoComunicaciones();
			indicadores = new HashMap();
			if(bInscritaSec){
				oInfoCom = new InfoComunicaciones();
				oInfoCom.put("CAM_PFS_TIP_DOC", tipoDocSecu );
				oInfoCom.put("CAM_PFS_NUM_DOC", numDocSecu );
				oInfoCom.put("CAM_PFS_LET_DOC", letDocSecu );
				indicadores = ejbDem.consultarIndicadoresSispe(oInfoCom, isu);
				long indNivDemSec = utiles.sumarIndicadores((Map) indicadores.get("INDICADORES_NIVEL"), null);
				long indNivDemSecInb = Long.parseLong((String) datos.get("IND_NIV_01_DEM_SECUNDARIA"));
				if ( indNivDemSec != indNivDemSecInb) {
					datos.addError("PFS_AGRU_ERR_SINC_DEM");
					return datos;
				}
			}

			datos.put("CAM_PER_COD_PFS_PRI", perCodPri);
			datos.put("CAM_PER_COD_PFS_SEC", perCodSec);
			datos.put("CAM_ETG_ID_SOL_AGRU", isu.getIdEntidadGestora());
			datos.put("CAM_ESTA_AGRU", "H");
			datos.put("IND_NIV_01", "2");
			datos.setPfsPrincipal(infoPfsPri);
			datos.setPfsSecundaria(infoPfsSec);
					
			auditoria.put("AUD_FEC", new Fecha().fechaAStringCom());
			
			datos.put("CAM_AGR_PFS_PRO", "2");
			
			datos = agrDAO.altaAgrupacion(pfs, conn, datos, auditoria);
			
		} catch (Exception e) {
			myLog.error(e);
			datos.addError("ERROR GENERAL DATOS");
			return datos;
		} finally {

			try {
								
				/* Cerrar recursos */
				if (ejbDem!= null)
					ejbDem.remove();
				
				util.closeConnection(conn,isu);
				
			} catch (Exception ex) {
				myLog.error(ex);
			}

			if(myLog.isDebugEnabled())
				myLog.debug("FIN agrupacionNAGSARCK: " + datos);
		}

		return datos;		

	}


	/** Inicio de la Agrupación */
	public InfoAgrupacionPFS agrupacionInicio(InterfaceSesionUsuario isu, InfoAgrupacionPFS datos) {
		
		if(myLog.isDebugEnabled())
			myLog.debug("inicioAgrupacion:");
			
		Connection conn = null;

		UtilidadesDatos util = UtilidadesDatos.getInstancia();
		AgrupacionRemoto agrupacionRemoto = AgrupacionRemotoImpl.getInstancia();
		AgrupacionDAO agrupacionDAO = AgrupacionDAOImpl.getInstancia();
		boolean origenSpe = false;
		InfoPfs infoPfsPrin = null;
		InfoPfs infoPfsSec = null;
		InfoPfs infoPfsRes = null;
		PersonaFisica pfs = null;
		EJBFachadaDemanda ejbDem = null;
		InfoAgrupacionPFS iAgru = new InfoAgrupacionPFS();
		String accionAudi = null;

		try {

			PersonaFisicaAltas altas = new PersonaFisicaAltas(isu);

			if (!UtilesReglas.conexionTuxedo()) {
				datos.addError("TUXEDO DESACTIVADO");
				return datos;
			}

			if (!SicasWatchDog
					.servicioDisponible("NAGRUPSX")) {
				datos.addError("NO HAY CONEXION CON TUXEDO");
				return datos;
			}
			
			conn = util.getConnectionTX(isu);

			/** Obtenemos la Agrupación o la creamos */
			String clave = (String) datos.get("CAM_CLAV_AGRU");

			if (clave == null || "".equalsIgnoreCase((String) datos.get("CAM_CLAV_AGRU"))) {
				/* Generamos la Agrupación */
				datos.put("CAM_ESTA_AGRU", "S");
				datos.put("CAM_ETG_ID_SOL_AGRU", isu.getIdEntidadGestora());
				accionAudi = "10";
			} else {
				/* Obtenemos la Agrupación */
				origenSpe = true;

				iAgru = agrupacionDAO.consultarAgrupacionPorClave(isu, pfs, conn, clave);

				if (iAgru.getErrores() != null && !iAgru.getErrores().isEmpty()) {
					datos.addError("PFS_AGRU_CONSULTA_ENT_AGRUPACION");
					return datos;
				}
				accionAudi = "11";
			}

			ejbDem = FactoriaDemanda.getFachadaDemanda();
			datos = ejbDem.agrupacionObtenerDemandaPrevalenciaLocal(isu, datos);

			if (datos.getErrores() != null && !datos.getErrores().isEmpty()) {
				return datos;
			}

			datos = agrupacionRemoto.inicioAgrupacion(isu, datos);

			if (datos.getErrores() != null && !datos.getErrores().isEmpty()) {
				return datos;
			}

			pfs = new PersonaFisica();

			Map auditoria = new HashMap();
			auditoria.put("AUD_USR_ID", isu.getIdUsuario());

			/** Recuperamos las personas físicas */
			infoPfsPrin = datos.getPfsPrincipal();

			if (infoPfsPrin == null || infoPfsPrin.isEmpty()) {
				infoPfsPrin = new InfoPfs();
				infoPfsPrin.setInterfaceTV(isu);
			}

			infoPfsSec = datos.getPfsSecundaria();

			if (infoPfsSec == null || infoPfsSec.isEmpty()) {
				infoPfsSec = new InfoPfs();
				infoPfsSec.setInterfaceTV(isu);
			}

			infoPfsPrin.put("CAM_PFS_TIP_DOC", datos.get("CAM_TIP_DOC_AGRU_PFP_AGRU"));
			infoPfsPrin.put("CAM_PFS_NUM_DOC", datos.get("CAM_NUM_DOC_AGRU_PFP_AGRU"));
			infoPfsPrin.put("CAM_PFS_LET_DOC", datos.get("CAM_LET_DOC_AGRU_PFP_AGRU"));
			infoPfsSec.put("CAM_PFS_TIP_DOC", datos.get("CAM_TIP_DOC_AGRU_PFS_AGRU"));
			infoPfsSec.put("CAM_PFS_NUM_DOC", datos.get("CAM_NUM_DOC_AGRU_PFS_AGRU"));
			infoPfsSec.put("CAM_PFS_LET_DOC", datos.get("CAM_LET_DOC_AGRU_PFS_AGRU"));

			if (!UtilesReglas.conexionTuxedo()) {
				datos.addError("TUXEDO DESACTIVADO");
				return datos;
			}

			//Consulta de los datos remotos y anotación de las agrupaciones
			infoPfsPrin = agrupacionConsultaRemotaYAnotacion(isu, infoPfsPrin);

			if (infoPfsPrin.getErrores() != null && !infoPfsPrin.getErrores().isEmpty()) {
				datos.addError("PFS_AGRU_MODI_PFS_PRI");
				return datos;
			}

			datos.setPfsPrincipal(infoPfsPrin);
			
			infoPfsSec = agrupacionConsultaRemotaYAnotacion(isu, infoPfsSec);

			if (infoPfsSec.getErrores() != null && !infoPfsSec.getErrores().isEmpty()) {
				datos.addError("PFS_AGRU_MODI_PFS_SEC");
				return datos;
			}

			datos.setPfsSecundaria(infoPfsSec);
			

			/** Damos de alta o modificamos la agrupación según su origen */
			auditoria.put("AUD_FEC", new Fecha().fechaAStringCom());

			if (!origenSpe) {
				datos.put("CAM_AGR_PFS_PRO", "1");
				datos = agrupacionDAO.altaAgrupacion(pfs, conn, datos, auditoria);
			} else {
				iAgru.putAll(datos);
				datos = agrupacionDAO.modificacionAgrupacion(pfs, conn, iAgru, auditoria);
			}

			String perCodPri = (String) datos.get("CAM_PER_COD_PFS_PRI");
			if (perCodPri != null) {
				altas.altaHistorialTipoAcciones(conn, perCodPri, accionAudi); /* 10 - Alta , 11 - Modificacion */
			}

			String perCodSec = (String) datos.get("CAM_PER_COD_PFS_SEC");
			if (perCodSec != null) {
				altas.altaHistorialTipoAcciones(conn, perCodSec, accionAudi); /* 10 - Alta , 11 - Modificacion */
			}

		} catch (Exception e) {
			myLog.error("Error en la agrupació: ", e);
			datos.addError("PFS_AGRU_ERROR_GENERAL_INICIO_AGRUPACION");
		} finally {

			try {
				//cerrar recursos
				util.closeConnection(conn,isu);

				if (ejbDem != null)
					ejbDem.remove();

			} catch (Exception e) {
				myLog.error(e);
			}

			if(myLog.isDebugEnabled())
				myLog.debug("FIN iniciarAgrupacion:" + datos);
		}

		return datos;
	}



	/**
	 * Metodo que fusiona/agrupa una PFS y le da de alta en local
	 * 
	 * @param datos con la clave de agrupacion y los mapas de los datos de las personas a fusionar
	 * @param isu InterfaceSesionUsuario
	 * @param conn Connection
	 * @return InfoAgrupacionPFS con los datos de la agrupación
	 */
	private InfoAgrupacionPFS agrupacionFusionyAltaPfs(InfoAgrupacionPFS datos, InterfaceSesionUsuario isu,
			Connection conn) {
		if (myLog.isDebugEnabled()) {
			myLog.debug("fusionyAltaPfsDem:" + datos);
		}
		PersonaFisicaAltas altas = null;
		PersonaFisicaEntidad pfsEnt = null;
		
		try {
			// se consulta la persona remota con los datos identificativos de la agrupación
			String tipDocR = (String)datos.get("CAM_TIPO_DOC_NIF_PFR_AGRU");
			String numDocR = (String)datos.get("CAM_NUM_DOC_NIF_PFR_AGRU");
			String letDocR = (String)datos.get("CAM_LET_DOC_NIF_PFR_AGRU");		

			InfoPfs infoPfsRemoto = this.consultaPersonaFisicaCompletaSepeE(isu,tipDocR, numDocR, letDocR);

			List errores = infoPfsRemoto.getErrores();
			if((errores != null) && (!errores.isEmpty()) ) {
				errores.remove("PFS_BLOQUEADA_AGRUPACION");
			}
			
			if((errores != null) && (!errores.isEmpty()) ) {
				return datos;
			}
			InfoPfs infoPfsRes = this.agrupacionFusionarPfs(isu,datos.getPfsPrincipal(),datos.getPfsSecundaria(),infoPfsRemoto);
			
			if((infoPfsRes.getErrores() != null) && (!infoPfsRes.getErrores().isEmpty()) ) {
				// si ha habido error al fusionar la información
				datos.setErrores(infoPfsRes.getErrores());
				datos.setErrorLog((String)infoPfsRes.get("CAM_ERR_LOG_AGRU_PFS"));
				return datos;
			}

			List lstHisCambId = (List)infoPfsRes.get("AGR_PFS_CAM_IDE");
			List lstHisCondEspe = (List)infoPfsRes.get("AGR_HIS_COL_PRO_PFS_CONSULTADOS");
			List lstHisConf = (List)infoPfsRes.get("AGR_HIS_CONF_PFS_CONSULTADOS");
			
			// generar la nueva PFS en local
			PersonaFisicaEntidad pfsEnti = new PersonaFisicaEntidad();
			String perCodRes = null;
			
			try {
				pfsEnti.create(isu, conn, infoPfsRes);
				pfsEnti = new PersonaFisicaEntidad(tipDocR,numDocR,letDocR,isu);
				infoPfsRes = pfsEnti.getPersonaFisicaCompleta(isu);
				perCodRes = (String)infoPfsRes.get("CAM_PFS_COD");
				if(perCodRes == null) {
					throw new Exception("PFS_AGRU_FUSION_ALTA_LOCAL_PFR");
				}
				errores =  datos.getErrores();
				if((errores != null) && (!errores.isEmpty()) ) {
					errores.remove("PFS_BLOQUEADA_AGRUPACION");
				}
				datos.setPfsResultante(infoPfsRes);
				datos.put("CAM_PER_COD_PFS_RES", perCodRes);
			} catch (Exception e) {
				datos.addError("PFS_AGRU_FUSION_ALTA_LOCAL_PFR");
				datos.setErrorLog(UtilsServidor.stackTraceToString(e));
				return datos;
			}
			
			// se insertan los historiales de cambio de identificador localmente
			try {
				altas = new PersonaFisicaAltas(isu);
				// solo si la agrupación tiene persona principal
				if(datos.get("CAM_PER_COD_PFS_PRI") != null) {
					altas.altaHistorialCambioIdentificador(conn, perCodRes, lstHisCambId, isu);
				}
			} catch (Exception e) {
				datos.addError("PFS_AGRU_FUSION_ALTA_HIST_CAMB_ID");
				datos.setErrorLog(UtilsServidor.stackTraceToString(e));
				return datos;
			}
			
			// alta historial condiciones especiales local
			try {
				altas.insertarHistorialCondicionesEspeciales(lstHisCondEspe, perCodRes, isu, isu.getIdUsuario(), isu.getCodigoUAGEntidadGestora());
			} catch (Exception e) {
				datos.addError("PFS_AGRU_FUSION_ALTA_HIST_COND_ESPE");
				datos.setErrorLog(UtilsServidor.stackTraceToString(e));
				return datos;
			}

			// alta historial confi local
			try {
				altas.insertarHistorialConfidencialidad(lstHisConf, perCodRes, isu, isu.getIdUsuario(), isu.getCodigoUAGEntidadGestora());
			} catch (Exception e) {
				datos.addError("PFS_AGRU_FUSION_ALTA_HIST_CONF");
				datos.setErrorLog(UtilsServidor.stackTraceToString(e));
				return datos;
			}
			
			// se fusionan los contratos en la persona resultante
			try {
				String agruID = (String)datos.get("CAM_ID_AGR_PFS");
				altas.fusioContractes(conn,agruID,perCodRes,isu);
			}catch(Exception e) {
				datos.addError("ERPFS0256");
				datos.setErrorLog(UtilsServidor.stackTraceToString(e));
			}

			
		} catch (Exception e) {
			myLog.error("Error en la agrupació: ", e);
			datos.addError("PFS_AGRU_ERROR_GENERAL_FUSION");
			datos.setErrorLog(UtilsServidor.stackTraceToString(e));
			return datos;
		}

		return datos;
	}
	
	/**
	 * Metodo que finaliza la agrupación: fusiona las personas principal y secundaria y actualiza la agrupación
	 * 
	 * @param datos con la clave de agrupación
	 * @param isu
	 * @return InfoAgrupacionPFS con los datos de la agrupación
	 */
	public InfoAgrupacionPFS agrupacionFinalizacion(InfoAgrupacionPFS datos, InterfaceSesionUsuario isu) {
		if (myLog.isDebugEnabled()) {
			myLog.debug("finalizacionAgrupacion:" + datos);
		}
		
		EJBFachadaDemanda ejbDem = null;
		PersonaFisicaEntidad pfsEnt = null;
		PersonaFisica pfs = null;
		Connection conn=null;
		UtilidadesDatos util = UtilidadesDatos.getInstancia();
		AgrupacionDAO agrupacionDAO = AgrupacionDAOImpl.getInstancia();
		Map auditoria = new HashMap();
		auditoria.put("AUD_USR_ID", isu.getIdUsuario());
		FachadaCandidato ejbCan = null;
		
		try {
			// se abre la conexion
			 conn = util.getConnectionTX(isu);
			
		    // se consulta la entidad persona con la clave de agrupación
			 String clave = (String)datos.get("CAM_CLAV_AGRU");
			 
			 if(clave == null || "".equalsIgnoreCase(clave) ) {
				 datos.addError("PFS_AGRU_PARAMETROS_ENTRADA");
				 datos.setErrorLog("PFS_AGRU_PARAMETROS_ENTRADA");
				 return datos;
			 }
			 
			 datos = agrupacionDAO.consultarAgrupacionPorClave(isu, pfs, conn, clave);
			 
			 if((datos.getErrores() != null) && (!datos.getErrores().isEmpty()) ) {
				 datos.addError("PFS_AGRU_CONSULTA_ENT_AGRUPACION");
				 datos.setErrorLog("PFS_AGRU_CONSULTA_ENT_AGRUPACION");
				 return datos;
			 }
			 
			 // se comprueba si hay conexión con tuxedo
			 if(!UtilesReglas.conexionTuxedo()){
				datos.addError("NO HAY CONEXION CON TUXEDO");
				datos.setErrorLog("NO HAY CONEXION CON TUXEDO");
				return datos;
			 }
			 
			 if(myLog.isDebugEnabled()) {
					myLog.debug("La agrupación consultada en local :" + datos);
			 }
			 
			// se comprueba si está en estado 'FA'
			 
			 String estado = (String)datos.get("CAM_ESTA_AGRU");
			
			 if("FA".equalsIgnoreCase(estado)) {
				 
				 // SE CONSULTA LA ENTIDAD PERSONA FISICA
				 // se consulta la entidad PRINCIPAL
				 String perCodPrin = (String)datos.get("CAM_PER_COD_PFS_PRI");
				 EJBPersonaFisicaPK key = new EJBPersonaFisicaPK(perCodPrin);
				 pfsEnt = new PersonaFisicaEntidad(key,isu);
				 // se consulta la informacion de la persona
				 InfoPfs oInfoPfsPrin = pfsEnt.getPersonaFisicaCompleta(isu);
				 
				 List errores = oInfoPfsPrin.getErrores();
					if((errores != null) && (!errores.isEmpty()) ) {
						errores.remove("PFS_BLOQUEADA_AGRUPACION");
						
					}					
					if((errores != null) && (!errores.isEmpty()) ) {
						throw new Exception("PFS_AGRU_ERROR_GENERAL_FUSION");
					}else {
						datos.setPfsPrincipal(oInfoPfsPrin);
					}
						 
					// se consulta la entidad SECUNDARIA
					 String perCodSec = (String)datos.get("CAM_PER_COD_PFS_SEC");
					 key = new EJBPersonaFisicaPK(perCodSec);
					 pfsEnt = new PersonaFisicaEntidad(key,isu);
					 // se consulta la informacion de la secundaria
					 InfoPfs oInfoPfsSec = pfsEnt.getPersonaFisicaCompleta(isu);
					 errores = oInfoPfsSec.getErrores();
						if((errores != null) && (!errores.isEmpty()) ) {
							errores.remove("PFS_BLOQUEADA_AGRUPACION");
						}				
						if((errores != null) && (!errores.isEmpty()) ) {
							throw new Exception("PFS_AGRU_ERROR_GENERAL_FUSION");
						}else {
							datos.setPfsSecundaria(oInfoPfsSec);
						}
 
						// se fusionan las PFS y se da de alta la resultante
						datos = this.agrupacionFusionyAltaPfs(datos, isu,conn);
						
						// se miran si hay errores, sino se actualiza la agrupación
						if((datos.getErrores() == null || datos.getErrores().isEmpty()) ) {
							// se fusiona en Demanda las PFS en local
							ejbDem = FactoriaDemanda.getFachadaDemanda();
							datos = ejbDem.agrupacionAltaFusionDemLocal(isu,datos);
							
							if((datos.getErrores() == null || datos.getErrores().isEmpty()) ) {
								// se actualiza la agrupación
								datos.put("CAM_ESTA_AGRU", "FB");
								auditoria.put("AUD_USR_ID", isu.getIdUsuario());
								auditoria.put("AUD_FEC", new Fecha().fechaAStringCom());

								datos = agrupacionDAO.modificacionAgrupacion(pfs,conn, datos, auditoria);
							}
						}
					}else{
						
						 datos.addError("PFS_AGRU_ERROR_GENERAL_INICIO_AGRUPACION");
					}
		} catch (Exception e) {
			myLog.error("Error en la agrupació: ", e);
			datos.addError("PFS_AGRU_ERROR_GENERAL_FUSION");
			datos.setErrorLog(UtilsServidor.stackTraceToString(e));
			return datos;
		}finally {
			 try {
				 if(ejbDem!=null){
					 ejbDem.remove();
				 }
				 if(ejbCan!=null){
					 ejbCan.remove();
				 }
				 if(conn!=null){
					 util.closeConnection(conn, isu);
				 }
			} catch (Exception e) {
				myLog.error(e);
			}
			if (myLog.isDebugEnabled()) {
				myLog.debug("FIN fusionyAltaPfsDem:" + datos);
			}

		
		}
		 
		return datos;
	
	}
	
	/**
	 * Metodo que fusiona los datos propios y los historiales de la persona fisica
	 * 
	 * @param isu InterfaceSesionUsuario
	 * @param infoPfsPri InfoPfs con los datos de la principal
	 * @param infoPfsSec InfoPfs con los datos de la secundaria
	 * @param infoPfsRes InfoPfs con los datos de la resultante
	 * @return InfoPfs con los datos de la persona con todos los datos fusionados
	 */
	private InfoPfs agrupacionFusionarPfs(InterfaceSesionUsuario isu,InfoPfs infoPfsPri,InfoPfs infoPfsSec,InfoPfs infoPfsRes) {
		if(myLog.isDebugEnabled()) {
			myLog.debug("fusionarPfsAgru");
		}
		//se extraen los datos necesarios para fusionar los historiales
		InfoPfs salida = new InfoPfs();
		
		// datos primaria
		String perCodPri = (String)(infoPfsPri.get("CAM_PFS_COD"));
		String tipDocPri = (String)(infoPfsPri.get("CAM_PFS_TIP_DOC"));
		String numDocPri = (String)(infoPfsPri.get("CAM_PFS_NUM_DOC"));
		String letDocPri = (String)(infoPfsPri.get("CAM_PFS_LET_DOC"));
		
		// datos secundaria
		String perCodSec = null;
		String tipDocSec = null;
		String numDocSec = null;
		String letDocSec = null;
		
		if(infoPfsSec != null) {
			perCodSec = (String)(infoPfsSec.get("CAM_PFS_COD"));
			tipDocSec = (String)(infoPfsSec.get("CAM_PFS_TIP_DOC"));
			numDocSec = (String)(infoPfsSec.get("CAM_PFS_NUM_DOC"));
			letDocSec = (String)(infoPfsSec.get("CAM_PFS_LET_DOC"));
		}
		
		// datos resultantes
		String perCodRes = (String)(infoPfsRes.get("CAM_PFS_COD"));
		String tipDocRes = (String)(infoPfsRes.get("CAM_PFS_TIP_DOC"));
		String numDocRes = (String)(infoPfsRes.get("CAM_PFS_NUM_DOC"));
		String letDocRes = (String)(infoPfsRes.get("CAM_PFS_LET_DOC"));
		
		InfoComunicaciones infoCom = new InfoComunicaciones();
		List errores = null;
		
		try {
			
			// fusion de los datos propios
			salida = this.agrupacionMergeInfoLocalRemoto(infoPfsPri, infoPfsSec, infoPfsRes, isu);
			

			// fusion de los datos entre la localprincipal y la remota dentro de la secundaria.
			salida = this.agrupacionFusionarDatosPropiosPfs(salida,infoPfsSec,infoPfsRes,isu);

			// fusion de las condiciones especiales
			List<Map<String,Object>> lstCondEspeResu = FusioDades.getInstance().fusionarCondicionesEspeciales(
					infoPfsPri != null ? infoPfsPri.getCondicionesEspeciales() : null,
					infoPfsSec != null ? infoPfsSec.getCondicionesEspeciales() : null,
					infoPfsRes != null ? infoPfsRes.getCondicionesEspeciales() : null);
			salida.setCondicionesEspeciales(lstCondEspeResu);
			
			if((salida.getErrores() !=null) && (!salida.getErrores().isEmpty())) {
				salida.getErrores().clear();
				salida.addError("PFS_AGRU_FUSION_DATOS_PFS");
				salida.put("CAM_ERR_LOG_AGRU_PFS","PFS_AGRU_FUSION_DATOS_PFS");
				return salida;
			}

			// fusion de los historiales de cambio de identificador
			try {
				List hisCambioId = this.consultaHistorialesCambioDuplicados(isu, perCodPri);
				salida.put("AGR_PFS_CAM_IDE", hisCambioId);
			}catch(Exception e) {
				salida.addError("PFS_AGRU_FUSION_DATOS_HIST_CAMB_ID");
				salida.put("CAM_ERR_LOG_AGRU_PFS", UtilsServidor.stackTraceToString(e));
				return salida;
			}
			
			// historial condiciones especiales
			try {
				// se consulta el historial remoto resultante
				infoCom = consultarHistorialProtegitRemot(tipDocRes, numDocRes, letDocRes, "CAM_PFS_SEL_HIST_COND_ESPE", 
						null, null, null, isu, null, null);
				errores = infoCom.getErrores();
				if((errores != null) && (!errores.isEmpty()) ) {
					errores.remove("PFS_NO_EXISTE_HISTORIAL_COND_ESPECIALES");
					if(!errores.isEmpty()) {
						throw new Exception("PFS_AGRU_FUSION_DATOS_HIST_COND_ESPE");
					}
				}
				
				List hisCondEspeRes = (List)infoCom.get("AGR_HIS_COL_PRO_PFS_CONSULTADOS");
				
				if(myLog.isDebugEnabled()) {
					myLog.debug("historial remoto cond espe resultante "+hisCondEspeRes);
				}
				
				// se consulta el historial local principal
				if(myLog.isDebugEnabled()) {
					myLog.debug("Consulta historial local cond espe principal "+tipDocPri+numDocPri+letDocPri);
				}
				infoCom = new InfoComunicaciones();
				infoCom = consultarHistorialProtegitLocal(tipDocPri,numDocPri,letDocPri,"CAM_PFS_SEL_HIST_COND_ESPE",null,null,null,isu);
				errores = infoCom.getErrores();
				if((errores != null) && (!errores.isEmpty()) ) {
					errores.remove("ERPFS0130");
					errores.remove("ERPFS0131");
					errores.remove("ERPFS0132");
					if(!errores.isEmpty()) {
						throw new Exception("PFS_AGRU_FUSION_DATOS_HIST_COND_ESPE");
					}
				}
				List hisCondEspePrin = (List)infoCom.get("AGR_HIS_COL_PRO_PFS_CONSULTADOS");
				
				if(myLog.isDebugEnabled()) {
					myLog.debug("historial local cond espe principal "+hisCondEspePrin);
				}
				
				//se consulta el historial local secundaria
				List hisCondEspeSec = null;
				if(infoPfsSec != null) {
					if(myLog.isDebugEnabled()) {
						myLog.debug("Consulta historial local cond espe secundaria "+tipDocSec+numDocSec+letDocSec);
					}
					infoCom = new InfoComunicaciones();
					infoCom = consultarHistorialProtegitLocal(tipDocSec,numDocSec,letDocSec,"CAM_PFS_SEL_HIST_COND_ESPE",null,null,null,isu);
					errores = infoCom.getErrores();
					if((errores != null) && (!errores.isEmpty()) ) {
						errores.remove("ERPFS0130");
						errores.remove("ERPFS0131");
						errores.remove("ERPFS0132");
						if(!errores.isEmpty()) {
							throw new Exception("PFS_AGRU_FUSION_DATOS_HIST_COND_ESPE");
						}
					}
					hisCondEspeSec = (List)infoCom.get("AGR_HIS_COL_PRO_PFS_CONSULTADOS");
					if(myLog.isDebugEnabled()) {
						myLog.debug("historial local cond espe secundaria "+hisCondEspeSec);
					}
				}
				
				//se fusionan los historiales
				List camposIgualdad = new ArrayList();
				camposIgualdad.add(new OrdenadorString("CAM_PFS_HIS_COL_PRO_IND",false));
				camposIgualdad.add(new OrdenadorFecha("CAM_PFS_HIS_COL_PRO_FEC_INI",false,false));
				camposIgualdad.add(new OrdenadorFecha("CAM_PFS_HIS_COL_PRO_FEC_REAL",false,false));
				List histCondEspeFinal = UtilesDem.fusionarDatosPropiosTablasAgrup(hisCondEspePrin,hisCondEspeSec,hisCondEspeRes,camposIgualdad);
				salida.put("AGR_HIS_COL_PRO_PFS_CONSULTADOS", histCondEspeFinal);
			}catch(Exception e) {
				salida.addError("PFS_AGRU_FUSION_DATOS_HIST_COND_ESPE");
				salida.put("CAM_ERR_LOG_AGRU_PFS", UtilsServidor.stackTraceToString(e));
				return salida;
			}
			
			
			// historial confidencialidades remoto
			try {
				infoCom = new InfoComunicaciones();
				infoCom = consultarHistorialProtegitRemot(tipDocRes, numDocRes, letDocRes, "CAM_PFS_SEL_HIST_CONFIDEN", 
						null, null, null, isu, null, null);
				errores = infoCom.getErrores();
				if((errores != null) && (!errores.isEmpty()) ) {
					errores.remove("PFS_NO_EXISTE_HISTORIAL_CONFIDENCIALIDAD");
					if(!errores.isEmpty()) {
						throw new DatosException("ERROR GENERAL DATOS");
					}
				}
				salida.put("AGR_HIS_CONF_PFS_CONSULTADOS", infoCom.get("AGR_HIS_CONF_PFS_CONSULTADOS"));
			}catch(Exception e) {
				salida.addError("PFS_AGRU_FUSION_DATOS_HIST_CONF");
				salida.put("CAM_ERR_LOG_AGRU_PFS", UtilsServidor.stackTraceToString(e));
				return salida;
			}
			
		}catch (Exception e) {
			myLog.error(e);
			salida.addError("PFS_AGRU_FUSION_DATOS_PFS");
			salida.put("CAM_ERR_LOG_AGRU_PFS", UtilsServidor.stackTraceToString(e));
			return salida;
		}finally{
			if(myLog.isDebugEnabled()) {
				myLog.debug("FIN fusionarPfsAgru "+salida);
			}
		}
		return salida;
	}
	
	/**
	 * Metodo que fusiona los datos propios no Sepe entre los tres origenes remoto, local principal y secundaria
	 * 
	 * @param infoPrin InfoPfs con los datos fusionados de primaria, secundaria y remota
	 * @param infoSec InfoPfs con los datos de la secundaria
	 * @param infoRemoto InfoPfs con los datos de la resultante
	 * @param isu InterfaceSesionUsuario
	 * @return InfoPfs con los datos de la persona con todos los datos fusionados
	 */
	private InfoPfs agrupacionFusionarDatosPropiosPfs(InfoPfs infoPrin,InfoPfs infoSec,InfoPfs infoRemoto,InterfaceSesionUsuario isu) {
		if(myLog.isDebugEnabled()) {
			myLog.debug("fusionarDatosPropiosPfs");
		}
		// se crea un set con los campos que no se fusionan
			
		Set exclusiones = new HashSet();
		exclusiones.add("AUD_FEC");
		exclusiones.add("AUD_CMA_ORI");
		exclusiones.add("AUD_USR_ID");
		exclusiones.add("CAM_ESTADO");
		exclusiones.add("IND_NIV_00");
		exclusiones.add("IND_NIV_01");
		exclusiones.add("CAM_PFS_COD");
		exclusiones.add("CAM_PFS_IND_EXI_DEM");
		exclusiones.add("CAM_CCAA_PFS_IND_CONF");
		
		//preparo lo que sera la primaria
		InfoPfs salida = new InfoPfs();
		salida.setInterfaceTV(isu);
		try {
			// se copian los datos remotos si existen
			salida.putAll(infoRemoto);
			
			// se copian los datos locales de la primaria
			Iterator it = infoPrin.keySet().iterator();
			while(it.hasNext()) {
				String campo = (String)it.next();
				
				// si el campo y su valor no esta en la lista de exclusiones se fusiona
				if((!PersonaFisica.datosSispe.contains(campo)) && (!exclusiones.contains(campo)) && (infoPrin.get(campo) != null) && (infoPrin.get(campo) instanceof String)) {
					String valorPri = (String)infoPrin.get(campo);
	
					salida.put(campo,valorPri);
				}
			}
			
			// se copian los datos locales de la secundaria que no existan en la primaria
			if((infoSec != null) && (!infoSec.isEmpty())) {
				
				it = infoSec.keySet().iterator();
				while(it.hasNext()) {
					String campo = (String)it.next();
					
					// si el campo y su valor no esta en la lista de exclusiones se fusiona
					if((!PersonaFisica.datosSispe.contains(campo)) && (!exclusiones.contains(campo)) && (infoSec.get(campo) != null) && (infoSec.get(campo) instanceof String)) {
						String valorSec = (String)infoSec.get(campo);
						
						String valorPri = (String)infoPrin.get(campo);
				
						if(valorPri == null) {
							if(valorSec != null) {
								salida.put(campo,valorSec);
							}
						}
					}
				}
			}
		}catch(Exception e) {
			myLog.error(e);
			salida.addError("ERROR GENERAL DATOS");
			salida.put("CAM_ERR_LOG_AGRU_PFS", UtilsServidor.stackTraceToString(e));
		}
		if(myLog.isDebugEnabled()) {
			myLog.debug("FIN fusionarDatosPropiosPfs "+salida);
		}
		return salida;
	}


    private InfoPfs agrupacionMergeInfoLocalRemoto(InfoPfs infoLocal, InfoPfs infoPfsSec, InfoPfs infoRemoto, InterfaceSesionUsuario isu) {
        if (myLog.isDebugEnabled()) myLog.debug("agrupacionMergeInfoLocalRemoto");
        InfoPfs salida = new InfoPfs();
        salida.setInterfaceTV(isu);
        try {
            //Comprobaciones de CCAA
            EquivalenciasSispeSicas equi = EquivalenciasSispeSicas.getInstancia();
            //Inicialmente todo está a Local
            salida.putAll(infoLocal);
            // pondremos todos los campos de Remoto y a la vez cuando tengo campos CICAS-SISPE a Remoto los compruebo con Secundario
            //si es igual se queda como estaba en local si no pongo lo de remoto
            for (Iterator it = infoRemoto.keySet().iterator(); it.hasNext(); ) {
                String campo = (String) it.next();
                if (infoRemoto.get(campo) != null && infoRemoto.get(campo) instanceof String) {
                    if (salida.get(campo) != null) {
                        String tablaSicas = equi.EsDatoSicasReferencia(campo);
                        String tablaSispe = equi.EsDatoSispeReferencia(campo);
                        if (tablaSicas == null && tablaSispe == null) {
                            salida.put(campo, infoRemoto.get(campo));
                        } else {
                            //Si tengo en local todo bien. Si no lo tengo voy a ver la secundaria. y el campo es Sicas o Sispe con equivalencia
                            if (myLog.isDebugEnabled())
                                myLog.debug("mergeInfoLocalRemoto:: el campo tiene equivalencias " + campo);
                            String valor = (String) salida.get(campo);
                            // ver si el campo es de Sispe o de Sicas.Tomamos el valor y veo si la equivalencia es igual
                            String valorTrad = equi.traduceEquivalenciaSicasSispe(tablaSicas, valor);
                            if (!valor.equalsIgnoreCase(valorTrad)) {
                                //No coinciden
                                if (infoPfsSec == null || infoPfsSec.isEmpty()) {
                                    salida.put(campo, infoRemoto.get(campo));
                                } else {
                                    String valorSec = (String) infoPfsSec.get(campo);
                                    String valorTradSec = equi.traduceEquivalenciaSicasSispe(tablaSicas, valor);
                                    if (valorSec.equalsIgnoreCase(valorTradSec)) {
                                        salida.put(campo, valorSec);
                                    } else {
                                        salida.put(campo, infoRemoto.get(campo));
                                    }
                                }
                            } //if(!valor.equalsIgnoreCase(valorTrad))
                        }
                    } else {
                        salida.put(campo, infoRemoto.get(campo));
                    }
                } else {
                    salida.put(campo, infoRemoto.get(campo));
                }
            }
            //Registramos la procedencia de los datos
            salida.put("PROCEDENCIA", "PROCEDENCIA_CCAA");
            //Ahora tenemos que analizar los colectivos protegidos.
            List alCondEspe = UtilsServidor.tratamientoCollectiusProtegits(isu, (String) infoRemoto.get("CAM_PFS_IND_CONF"), (ArrayList) infoRemoto.getCondicionesEspeciales(), infoLocal);
            if (myLog.isDebugEnabled())
                myLog.debug("mergeInfoLocalRemoto:: Los colectivos protegidos de remoto con local son " + alCondEspe);
            salida.setCondicionesEspeciales(alCondEspe);
        } catch (Exception e) {
            myLog.error(e);
            salida.addError("ERROR GENERAL DATOS");
            salida.put("CAM_ERR_LOG_AGRU_PFS", UtilsServidor.stackTraceToString(e));
        }
        if (myLog.isDebugEnabled()) myLog.debug("agrupacionMergeInfoLocalRemoto " + salida);
        return salida;
    }

    //---------------------------------------------------------------------------//
    //---- GESTIÓN DE AGRUPACIONES P.FISICAS

    public InfoAgrupacionPFS agrupacionConfirmarRealizada(InterfaceSesionUsuario isu,
                                                          String claveAgru,
                                                          InfoPfs infoPfs,
                                                          InfoDem infoDem) {
        if (myLog.isDebugEnabled()) myLog.debug("agrupacionConfirmarRealizada ");
        UtilidadesDatos util = UtilidadesDatos.getInstancia();
        //Objetos
        InfoAgrupacionPFS datos = null;
        InfoPfs infoPfsPrin = null;
        InfoPfs infoPfsSec = null;
        InfoPfs infoPfsRes = null;
        PersonaFisica pfs = new PersonaFisica();
        PersonaFisicaEntidad pfsEnt = null;
        // Consulta de agrupación en remoto
        AgrupacionRemoto agrupacionRemoto = AgrupacionRemotoImpl.getInstancia();
        AgrupacionDAO agrDAO = AgrupacionDAOImpl.getInstancia();
        Map auditoria = new HashMap();
        //     DEM
        EJBFachadaDemanda ejbDem = null;
        Connection conn = null;
        InfoAgrupacionPFS infoAgr = new InfoAgrupacionPFS();
        try {
            conn = util.getConnectionTX(isu);
            auditoria.put("AUD_USR_ID", isu.getIdUsuario());
            //---- Consultas locales para obtener datos de la agrupación
            infoAgr = agrDAO.consultarAgrupacionPorClave(isu, pfs, conn, claveAgru);
            //Comprobación negocio con agrupación local
            if (infoAgr.getErrores() != null && !infoAgr.getErrores().isEmpty()) {
                infoAgr.addError("PFS_AGRU_CONSULTA_ENT_AGRUPACION");
            } else {
                String estado = (String) infoAgr.get("CAM_ESTA_AGRU");
                if ("FB".equalsIgnoreCase(estado)) {
                    //--- Modificar PRINCIPAL y DEM
                    //PFS PRINCIPAL
                    if (infoPfs != null) {
                        infoPfs = this.modificaPersonaFisica(isu, infoPfs);
                    }
                    //DEMANDA
                    if (infoDem != null) {
                        //Obtención de fachada
                        ejbDem = FactoriaDemanda.getFachadaDemanda();
                        infoDem = ejbDem.modificar(infoDem, Boolean.TRUE, isu);
                    } //if(infoDem!=null)
                    //--- Desbloqueo de AGRUPACION
                    //PFS REMOTO
                    datos = agrupacionRemoto.desbloqueoAgrupacion(isu, infoAgr);
                    if (datos.getErrores() == null || datos.getErrores().isEmpty()) {
                        //--- Modificación de agrupación local
                        String estadoAgru = (String) datos.get("CAM_ESTA_AGRU");
                        if ("R".equalsIgnoreCase(estadoAgru)) {
                            if (UtilesReglas.conexionTuxedo()) {
                                //Persona principal
                                String perCodPrin = (String) datos.get("CAM_PER_COD_PFS_PRI");
                                EJBPersonaFisicaPK key = new EJBPersonaFisicaPK(perCodPrin);
                                pfsEnt = new PersonaFisicaEntidad(key, isu);
                                infoPfsPrin = pfsEnt.getPersonaFisicaCompleta(isu);
                                List errores = infoPfsPrin.getErrores();
                                if (errores != null && !errores.isEmpty())
                                    errores.remove("PFS_BLOQUEADA_AGRUPACION");
                                if (errores != null && !errores.isEmpty()) {
                                    throw new Exception("PFS_AGRU_ERROR_GENERAL_FUSION");
                                }
                                //Persona secundaria
                                String perCodSec = (String) datos.get("CAM_PER_COD_PFS_SEC");
                                key = new EJBPersonaFisicaPK(perCodSec);
                                pfsEnt = new PersonaFisicaEntidad(key, isu);
                                infoPfsSec = pfsEnt.getPersonaFisicaCompleta(isu);
                                errores = infoPfsSec.getErrores();
                                if (errores != null && !errores.isEmpty())
                                    errores.remove("PFS_BLOQUEADA_AGRUPACION");
                                if (errores != null && !errores.isEmpty()) {
                                    throw new Exception("PFS_AGRU_ERROR_GENERAL_FUSION");
                                }
                                //Persona resultante
                                String perCodRes = (String) datos.get("CAM_PER_COD_PFS_RES");
                                key = new EJBPersonaFisicaPK(perCodRes);
                                pfsEnt = new PersonaFisicaEntidad(key, isu);
                                infoPfsRes = pfsEnt.getPersonaFisicaCompleta(isu);
                                errores = infoPfsRes.getErrores();
                                if (errores != null && !errores.isEmpty())
                                    errores.remove("PFS_BLOQUEADA_AGRUPACION");
                                if (errores != null && !errores.isEmpty()) {
                                    throw new Exception("PFS_AGRU_ERROR_GENERAL_FUSION");
                                }
                                //Obtenemos datos necesarios para modificar la principal
                                // y la anotación en el remoto
                                infoPfsPrin = this.agrupacionConsultaRemotaYAnotacion(isu, infoPfsPrin);
                                if (infoPfsPrin.getErrores() != null && !infoPfsPrin.getErrores().isEmpty()) {
                                    datos.addError("PFS_AGRU_MODI_PFS_PRI");
                                    throw new Exception("PFS_AGRU_CONFIRMACION_AGRU");
                                }
                                infoAgr.setPfsPrincipal(infoPfsPrin);
                                infoPfsSec = this.agrupacionConsultaRemotaYAnotacion(isu, infoPfsSec);
                                if (infoPfsSec.getErrores() != null && !infoPfsSec.getErrores().isEmpty()) {
                                    datos.addError("PFS_AGRU_MODI_PFS_SEC");
                                    throw new Exception("PFS_AGRU_CONFIRMACION_AGRU");
                                }
                                infoAgr.setPfsSecundaria(infoPfsSec);
                                infoPfsRes = this.agrupacionConsultaRemotaYAnotacion(isu, infoPfsRes);
                                if (infoPfsRes.getErrores() != null && !infoPfsRes.getErrores().isEmpty()) {
                                    datos.addError("PFS_AGRU_MODI_PFS_RES");
                                    throw new Exception("PFS_AGRU_CONFIRMACION_AGRU");
                                }
                                infoAgr.setPfsResultante(infoPfsRes);
                            } //if(UtilesReglas.conexionTuxedo())
                        } //if("R".equalsIgnoreCase(estadoAgru))
                        infoAgr.putAll(datos);
                        auditoria.put("AUD_FEC", new Fecha().fechaAStringCom());
                        infoAgr = agrDAO.modificacionAgrupacion(pfs, conn, infoAgr, auditoria);
                    } else {
                        //Errores en el desbloqueo remoto: se devuelven sus datos
                        return datos;
                    } //if(datos.getErrores()==null || datos.getErrores().isEmpty())
                } //if("FB".equalsIgnoreCase(estado))
            } //if(infoAgr.getErrores()!=null && ...
        } catch (Exception e) {
            myLog.error(e);
            infoAgr.addError("PFS_AGRU_CONFIRMACION_AGRU");
        } finally {
            try {
                util.closeConnection(conn, isu);
                if (ejbDem != null) {
                    ejbDem.remove();
                }
            } //try
            catch (Exception e) {
                myLog.error(e);
            } //catch
            if (myLog.isDebugEnabled()) myLog.debug("FIN agrupacionConfirmarRealizada " + infoAgr);
        } //finally
        return infoAgr;
    } //agrupacionConfirmarRealizada

    public InfoAgrupacionPFS agrupacionValidarAnulacion(InterfaceSesionUsuario isu,
                                                        InfoAgrupacionPFS datos) {
        PersonaFisicaConsultas consultas = new PersonaFisicaConsultas(isu);
        boolean res = true;
        try {
            //Comprobación estado
            String estado = (String) datos.get("CAM_ESTA_AGRU");
            if (!"R".equalsIgnoreCase(estado)) {
                datos.addError("PFS_AGRU_AGRU_MOD_EST_NO_REALIZADA");
            } else {
                //Comprobación auditorías
                res = consultas.esAgrupacionPfsAnulable(datos, isu);
                if (!res) {
                    datos.addError("PFS_AGRU_NO_ANULABLE_CAMBIOS_PFSDEM");
                }
            } //if `R'...
        } catch (Exception e) {
            datos.addError("ERROR GENERAL DATOS");
            myLog.error(e);
        }
        return datos;
    }

    /**
     * InfoAgrupacionPFS agrupacionNAGANUCW
     * <p/>
     * Fachada para agrupaciones. Anula una agrupación recibida de otra CCAA.
     * Si la agrupación no existe en local, se desagrupa y se anula; si alguna PFS existe,
     * se almacena la agrupación en local.
     * Si existe en local, se modifica el registro de agrupación y después se desagrupa y se anula.
     *
     * @param isu   Interfaz de sesion
     * @param datos Datos minimos requeridos para anular una agrupación (principal, secundario, clave y resultante).
     * @return datos Datos de la agrupacion anulada.
     */
    public InfoAgrupacionPFS agrupacionNAGANUCW(InterfaceSesionUsuario isu,
                                                InfoAgrupacionPFS datos) {
        if (myLog.isDebugEnabled()) myLog.debug("agrupacionNAGANUCW: " + datos);
        PersonaFisicaAltas altas = null;
        Connection conn = null;
        UtilidadesDatos util = UtilidadesDatos.getInstancia();
        InfoAgrupacionPFS iAguLocal = null;
        PersonaFisica pfs = new PersonaFisica();
        AgrupacionDAO agrDAO = AgrupacionDAOImpl.getInstancia();
        Map auditoria = new HashMap();
        auditoria.put("AUD_USR_ID", isu.getIdUsuario());
        auditoria.put("AUD_CMA_ORI", isu.getCodigoComunidadOrigen());

        try {
            //Consultamos si está en local
            String clave = (String) datos.get("CAM_CLAV_AGRU");
            conn = util.getConnectionTX(isu);
            //---- Consultas locales para obtener datos de la agrupación
            iAguLocal = agrDAO.consultarAgrupacionPorClave(isu, pfs, conn, clave);
            if ((iAguLocal.getErrores() != null && !iAguLocal.getErrores().isEmpty())) {
                if (iAguLocal.getErrores().contains("PFS_AGRU_AGRU_NO_EXISTE")) {
                    if (myLog.isDebugEnabled()) myLog.debug(" La agrupación NO existe en local ");
                    //     - Se desagrupa y se anula el registro de agrupación
                    datos.put("PROCEDENCIA", "PROCEDENCIA_SEPE");
                    datos = this.agrupacionAnulacionDesagrupar(isu, datos, conn);
                    if (datos.getErrores() == null || datos.getErrores().isEmpty()) {
                        //      - Si tenemos alguna PFS se almacena la agrupación en BBDD local
                        if (datos.get("CAM_PER_COD_PFS_PRI") != null ||
                                datos.get("CAM_PER_COD_PFS_SEC") != null ||
                                datos.get("CAM_PER_COD_PFS_RES") != null) {
                            if (myLog.isDebugEnabled())
                                myLog.debug(" La agrupación NO existia en local y tenemos alguna PFS. La creamos en local ");
                            altas = new PersonaFisicaAltas(isu);
                            String perCodPri = (String) datos.get("CAM_PER_COD_PFS_PRI");
                            if (perCodPri != null) {
                                altas.altaHistorialTipoAcciones(conn, perCodPri, "18");
                            }
                            String perCodSec = (String) datos.get("CAM_PER_COD_PFS_SEC");
                            if (perCodSec != null) {
                                altas.altaHistorialTipoAcciones(conn, perCodSec, "18");
                            }
                            auditoria.put("AUD_FEC", new Fecha().fechaAStringCom());
                            datos.put("CAM_AGR_PFS_PRO", "3");
                            datos = agrDAO.altaAgrupacion(pfs, conn, datos, auditoria);
                        }
                    } //if(datos.getErrores()==null || datos.getErrores().isEmpty())
                } //if ( iAguLocal.getErrores().contains("PFS_AGRU_AGRU_NO_EXISTE") )
            } //if(iAguLocal.getErrores()!=null && ...
            else {
                if (myLog.isDebugEnabled()) myLog.debug(" La agrupación existe en local ");
                altas = new PersonaFisicaAltas(isu);
                String perCodPri = (String) datos.get("CAM_PER_COD_PFS_PRI");
                if (perCodPri != null) {
                    altas.altaHistorialTipoAcciones(conn, perCodPri, "18");
                }
                String perCodSec = (String) datos.get("CAM_PER_COD_PFS_SEC");
                if (perCodSec != null) {
                    altas.altaHistorialTipoAcciones(conn, perCodSec, "18");
                }
                iAguLocal.putAll(datos);
                auditoria.put("AUD_FEC", new Fecha().fechaAStringCom());
                iAguLocal = agrDAO.modificacionAgrupacion(pfs, conn, iAguLocal, auditoria);
                //      - Si existe se desagrupa y se anula el registro de agrupación
                iAguLocal.put("PROCEDENCIA", "PROCEDENCIA_CCAA");
                if (iAguLocal.getErrores() == null || iAguLocal.getErrores().isEmpty()) {
                    iAguLocal = this.agrupacionAnulacionDesagrupar(isu, iAguLocal, conn);
                } //if(iAguLocal.getErrores()==null || iAguLocal.getErrores().isEmpty())
                datos.putAll(iAguLocal);
            } //else ( existe en local )
        } catch (Exception e) {
            //----  Control y gestión de depuración de errores
            myLog.error(e);
            datos.addError("ERROR GENERAL DATOS");
        } finally {
            try {
                util.closeConnection(conn, isu);

            } //try
            catch (Exception ex) {
                myLog.error("ERROR EN CONNECTION");
            }//catch
            if (myLog.isDebugEnabled()) myLog.debug("FIN agrupacionNAGANUCW: " + datos);
        }
        return datos;
    }


	/**
	 * Anula una agrupacion y registra los nuevos estados en el historico
	 */
	public InfoAgrupacionPFS agrupacionAnulacion(InterfaceSesionUsuario isu,InfoAgrupacionPFS datos){
		if(myLog.isDebugEnabled())myLog.debug("agrupacionAnulacion " + datos);
		Connection conn = null;
		UtilidadesDatos util = UtilidadesDatos.getInstancia();
		PersonaFisica pfs = new PersonaFisica();
		AgrupacionDAO agrDAO = AgrupacionDAOImpl.getInstancia();
		AgrupacionRemoto agrRemoto = AgrupacionRemotoImpl.getInstancia();
		Map auditoria = new HashMap();
		auditoria.put("AUD_USR_ID" ,isu.getIdUsuario());
		InfoAgrupacionPFS infoAgr = null;
		try{

			if(!UtilesReglas.conexionTuxedo()) {
				datos.addError("TUXEDO DESACTIVADO");
				return datos;
			}

			if(!SicasWatchDog.servicioDisponible("NAGANUSX")){
				datos.addError("NO HAY CONEXION CON TUXEDO");
				return datos;
			}

			conn = util.getConnectionTX(isu);
			String clave = (String)datos.get("CAM_CLAV_AGRU");
			//Buscamos la clave de agrupacion
			infoAgr = agrDAO.consultarAgrupacionPorClave(isu, pfs, conn, clave);
			if(infoAgr.getErrores() != null && !infoAgr.getErrores().isEmpty()){
				datos.setErrores(infoAgr.getErrores());
				return datos;
			}

			datos = agrRemoto.anulacionAgrupacion(isu, infoAgr);
			if(datos.getErrores() != null && !datos.getErrores().isEmpty()){
				return datos;
			}

			auditoria.put("AUD_FEC" ,new Fecha().fechaAStringCom());
			datos = agrDAO.modificacionAgrupacion(pfs, conn, datos, auditoria);
			if(datos.getErrores() != null && !datos.getErrores().isEmpty()){
				return datos;
			}

			//con nuevo historial
			PersonaFisicaAltas altas = new PersonaFisicaAltas(isu);
			String perCodPri = (String)datos.get("CAM_PER_COD_PFS_PRI");
			if(perCodPri !=null){
				altas.altaHistorialTipoAcciones(conn, perCodPri, "17");
			}
			String perCodSec = (String)datos.get("CAM_PER_COD_PFS_SEC");
			if(perCodSec !=null){
				altas.altaHistorialTipoAcciones(conn, perCodSec, "17");
			}
			//desagrupación
			datos.put("PROCEDENCIA", "PROCEDENCIA_CCAA");
			datos = agrupacionAnulacionDesagrupar(isu, datos, conn);

		}catch(Exception e){
			myLog.error(e);
			datos.addError("ERROR GENERAL DATOS");
		}finally{
			try{
				util.closeConnection(conn, isu);
			}catch(DatosException ex){
					myLog.error("ERROR EN CONNECTION");
				}

			if(myLog.isDebugEnabled())myLog.debug("FIN agrupacionAnulacion " + datos);
		}
		return datos;
	}

	/**
	 * Anula una agrupacion y desagrupa las personas fisicas
	 */
	private InfoAgrupacionPFS agrupacionAnulacionDesagrupar(InterfaceSesionUsuario isu,InfoAgrupacionPFS datos,Connection conn){
		if(myLog.isDebugEnabled())myLog.debug("agrupacionAnulacionDesagrupar:" + datos);
		Map auditoria = new HashMap();
		auditoria.put("AUD_USR_ID" ,isu.getIdUsuario());
		String idMsj = null;
		try{
			String estado = (String)datos.get("CAM_ESTA_AGRU");
			String clave = (String)datos.get("CAM_CLAV_AGRU");
			if(clave == null || "".equalsIgnoreCase(clave)){
				throw new DatosException("ERROR GENERAL DATOS");
			}

			if("A".equalsIgnoreCase(estado) || "K".equalsIgnoreCase(estado)){
				//Desagrupación de los datos asociados
				if(myLog.isDebugEnabled())myLog.debug("Desagrupación de los datos asociados. Estado: " + estado);
				datos = agrupacionDesagruparPFS(isu, datos, conn);
				idMsj ="1216";
			}else if("L".equalsIgnoreCase(estado)){
				// Estado L: no se asigna mensaje
			}else{
				idMsj = "1217";
			}
		}catch(Exception e){
			myLog.error("Error en la agrupació: ", e);
			datos.addError("ERROR GENERAL DATOS");
		}
		try{
			if(myLog.isDebugEnabled())myLog.debug("Envio de mensaje a la agenda del gestor " + idMsj);
			InfoProceso ip = new InfoProceso("PFS", "ANULLAR_AGRUPACIONS", "", "", isu);
			agrupacion_enviarMensajeAgenda(ip, isu, idMsj, datos);
		}catch(Exception e){
			myLog.error("Error al enviar mensaje a la agenda del gestor " + idMsj + "\n" + e);
		}

		if(myLog.isDebugEnabled())myLog.debug("FIN agrupacionAnulacionDesagrupar: " + datos);
		return datos;
	}

	/**
	 * Método para la desagrupación de las PFS
	 */
	private InfoAgrupacionPFS agrupacionDesagruparPFS(InterfaceSesionUsuario isu, InfoAgrupacionPFS datos, Connection conn){
		if(myLog.isDebugEnabled())myLog.debug("agrupacionDesagruparPFS: " + datos);
		try{
			String procedencia = (String)datos.get("PROCEDENCIA");
			String tipoDocPrin = null, numDocPrin = null, letDocPrin = null, perCodPri = null;
			String tipoDocSecu = null, numDocSecu = null, letDocSecu = null, perCodSec = null;
			String tipoDocResu = null, numDocResu = null, letDocResu = null, perCodRes = null;

			tipoDocPrin = (String) datos.get("CAM_TIPO_DOC_NIF_PFP_AGRU");
			numDocPrin = (String) datos.get("CAM_NUM_DOC_NIF_PFP_AGRU");
			letDocPrin = (String) datos.get("CAM_LET_DOC_NIF_PFP_AGRU");

			tipoDocSecu = (String) datos.get("CAM_TIPO_DOC_NIF_PFS_AGRU");
			numDocSecu = (String) datos.get("CAM_NUM_DOC_NIF_PFS_AGRU");
			letDocSecu = (String) datos.get("CAM_LET_DOC_NIF_PFS_AGRU");

			tipoDocResu = (String) datos.get("CAM_TIPO_DOC_NIF_PFR_AGRU");
			numDocResu = (String) datos.get("CAM_NUM_DOC_NIF_PFR_AGRU");
			letDocResu = (String) datos.get("CAM_LET_DOC_NIF_PFR_AGRU");
			if("PROCEDENCIA_CCAA".equalsIgnoreCase(procedencia)){
				//recogemos los perCodes
				perCodPri = (String) datos.get("CAM_PER_COD_PFS_PRI");
				perCodSec = (String) datos.get("CAM_PER_COD_PFS_SEC");
				perCodRes = (String) datos.get("CAM_PER_COD_PFS_RES");
			}else{
				//recuperamos los perCodes
				perCodPri = recuperaPerCod(tipoDocPrin, numDocPrin, letDocPrin, isu);
				perCodSec = recuperaPerCod(tipoDocSecu, numDocSecu, letDocSecu, isu);
			}

			//resultante
			{
				if(perCodRes != null){
					if(myLog.isDebugEnabled())myLog.debug("PFSR Existe procedemos al borrado: " + perCodRes);
					PersonaFisicaBorrados bajas = new PersonaFisicaBorrados(isu);
					String agruID = (String)datos.get("CAM_ID_AGR_PFS");
					bajas.borrarContratos(agruID, isu);
					InfoPfs oInfoPfsResu = null;
					oInfoPfsResu = new InfoPfs(); // new
					oInfoPfsResu.setInterfaceTV(isu); // inicializaciones
					oInfoPfsResu.put("CAM_PFS_TIP_DOC", tipoDocResu);
					oInfoPfsResu.put("CAM_PFS_NUM_DOC", numDocResu);
					oInfoPfsResu.put("CAM_PFS_LET_DOC", letDocResu);
					oInfoPfsResu.put("CAM_PFS_COD", perCodRes); // Establecimiento valores
					PersonaFisicaBorrados borrados = new PersonaFisicaBorrados(isu);
					Map auditoria = new HashMap();
					auditoria.put("AUD_FEC" ,new Fecha().fechaAStringCom());
					auditoria.put("AUD_USR_ID" , isu.getIdUsuario());
					auditoria.put("AUD_CMA_ORI" , "09");

					borrados.borradoDesagrupacion(perCodRes, auditoria, isu, conn);
					datos.put("CAM_PER_COD_PFS_RES", perCodRes);
					if(myLog.isDebugEnabled())myLog.debug(" PFSR Borrada ");
				}
			}

			// Procesamiento de los datos de la PFS principal
			InfoPfs oInfoPfsPrin = null;
			{
				if(perCodPri != null){

					if(myLog.isDebugEnabled())myLog.debug("PFSP Existe procedemos al modificar " + perCodPri);
					oInfoPfsPrin = new InfoPfs(); // new
					oInfoPfsPrin.setInterfaceTV(isu); // inicializaciones
					oInfoPfsPrin.put("CAM_PFS_TIP_DOC", tipoDocPrin);
					oInfoPfsPrin.put("CAM_PFS_NUM_DOC", numDocPrin);
					oInfoPfsPrin.put("CAM_PFS_LET_DOC", letDocPrin);
					oInfoPfsPrin.put("CAM_PFS_COD", perCodPri); // Establecimiento
					oInfoPfsPrin = agrupacionConsultaRemotaYAnotacion(isu, oInfoPfsPrin);
					if(oInfoPfsPrin.getErrores() != null && !oInfoPfsPrin.getErrores().isEmpty()){
						throw new Exception("PFS_AGRU_DESAGRUPAR_PFSDEM");
					}
					datos.put("CAM_PER_COD_PFS_PRI", perCodPri);
					datos.setPfsPrincipal(oInfoPfsPrin);
					if(myLog.isDebugEnabled())myLog.debug("PFSP Modificada " + oInfoPfsPrin);
				}
			}

			// Procesamiento de los datos de la PFS secundaria
			InfoPfs oInfoPfsSecu = null;
			{
				if(perCodSec != null){
					if(myLog.isDebugEnabled())myLog.debug("PFSS Existe procedemos al modificar " + perCodSec);
					oInfoPfsSecu = new InfoPfs(); // new
					oInfoPfsSecu.setInterfaceTV(isu); // inicializaciones
					oInfoPfsSecu.put("CAM_PFS_TIP_DOC", tipoDocSecu);
					oInfoPfsSecu.put("CAM_PFS_NUM_DOC", numDocSecu);
					oInfoPfsSecu.put("CAM_PFS_LET_DOC", letDocSecu);
					oInfoPfsSecu.put("CAM_PFS_COD", perCodSec); // Establecimiento
					oInfoPfsSecu = agrupacionConsultaRemotaYAnotacion(isu, oInfoPfsSecu);
					if(oInfoPfsSecu.getErrores() != null && !oInfoPfsSecu.getErrores().isEmpty()){
						throw new Exception("PFS_AGRU_DESAGRUPAR_PFSDEM");
					}
					datos.put("CAM_PER_COD_PFS_SEC", perCodSec);
					datos.setPfsSecundaria(oInfoPfsSecu);
					if(myLog.isDebugEnabled())myLog.debug("PFSS Modificada " + oInfoPfsSecu);
				}
			}

		}catch(Exception e){
			datos.addError("PFS_AGRU_DESAGRUPAR_PFSDEM");
			myLog.error(e);
		}

		if(myLog.isDebugEnabled())myLog.debug("FIN agrupacionDesagruparPFS: " + datos);
		return datos;
	}


	/**
	 * Agrupación solicitud remota
	 */
	public InfoAgrupacionPFS agrupacionSolicitudRemota(InterfaceSesionUsuario isu, InfoAgrupacionPFS datos){
		InfoPfs infoPfsPrin = null, infoPfsSec = null;
		try{
			//consulta principal
			infoPfsPrin = new InfoPfs();
			infoPfsPrin.setInterfaceTV(isu);
			infoPfsPrin.put("CAM_PFS_TIP_DOC", datos.get("CAM_TIP_DOC_AGRU_PFP_AGRU"));
			infoPfsPrin.put("CAM_PFS_NUM_DOC", datos.get("CAM_NUM_DOC_AGRU_PFP_AGRU"));
			infoPfsPrin.put("CAM_PFS_LET_DOC", datos.get("CAM_LET_DOC_AGRU_PFP_AGRU"));
			infoPfsPrin = consultaPersonaFisicaCompleta(isu, infoPfsPrin);
			List errores = infoPfsPrin.getErrores();
			if(errores != null && !errores.isEmpty()){
				errores.remove("PFS_BLOQUEADA_AGRUPACION");
			}
			if(infoPfsPrin.getErrores() != null && ! infoPfsPrin.getErrores().isEmpty()){
				throw new Exception("ERROR GENERAL DATOS");
			}

			datos.put("CAM_PER_COD_PFS_PRI", infoPfsPrin.get("CAM_PFS_COD"));

			//consulta secundaria
			infoPfsSec = new InfoPfs();
			infoPfsSec.setInterfaceTV(isu);
			infoPfsSec.put("CAM_PFS_TIP_DOC", datos.get("CAM_TIP_DOC_AGRU_PFS_AGRU"));
			infoPfsSec.put("CAM_PFS_NUM_DOC", datos.get("CAM_NUM_DOC_AGRU_PFS_AGRU"));
			infoPfsSec.put("CAM_PFS_LET_DOC", datos.get("CAM_LET_DOC_AGRU_PFS_AGRU"));
			infoPfsSec = consultaPersonaFisicaCompleta(isu, infoPfsSec);
			errores = infoPfsSec.getErrores();
			if(errores != null && !errores.isEmpty()){
				errores.remove("PFS_BLOQUEADA_AGRUPACION");
			}
			if(infoPfsSec.getErrores() != null && !infoPfsSec.getErrores().isEmpty()){
				throw new Exception("ERROR GENERAL DATOS");
			}
			datos.put("CAM_PER_COD_PFS_SEC", infoPfsSec.get("CAM_PFS_COD"));
			datos.put("CAM_ETG_ID_SOL_AGRU", isu.getIdEntidadGestora());
			datos = agrupacionAltaLocal(isu, datos);
		}catch(Exception e){
			myLog.error(e);
			datos.addError("ERROR GENERAL DATOS");
		}

		return datos;
	}





    public InfoAgrupacionPFS agrupacionNAGRUPCW(
        InterfaceSesionUsuario isu,
        InfoAgrupacionPFS datos)
    {
        if (myLog.isDebugEnabled())
            myLog.debug("agrupacionNAGRUPCW: " + datos);
        Connection conn = null;
        final UtilidadesDatos util = UtilidadesDatos.getInstancia();
        final PersonaFisica pfs = new PersonaFisica();
        final AgrupacionDAO agrDAO =
            AgrupacionDAOImpl.getInstancia();
        final Map auditoria = new HashMap();
        auditoria.put("AUD_USR_ID", isu.getIdUsuario());
        auditoria.put("AUD_CMA_ORI", isu.getCodigoComunidadOrigen());
        EJBFachadaDemanda ejbDem = null;

        try
        {
            //verificamos si la agrupacion existe
            String clave = (String) datos.get("CAM_CLAV_AGRU");
            conn = util.getConnectionTX(isu);
            InfoAgrupacionPFS iAguLocal =
                agrDAO.consultarAgrupacionPorClave(isu, pfs, conn, clave);
            //si no existe buscamos si existen las PFS
            if (iAguLocal.getErrores() != null
                && !iAguLocal.getErrores().isEmpty()
                && iAguLocal.getErrores().contains("PFS_AGRU_AGRU_NO_EXISTE"))
            {
                if (myLog.isDebugEnabled())
                    myLog.debug(
                        "La agrupaci\u00f3n NO existe en local, tratamos las PFS ");
                // PFS Problema Principal
                String tipoDocPrin = (String) datos.get("CAM_TIPO_DOC_NIF_PFP_AGRU");
                String numDocPrin = (String) datos.get("CAM_NUM_DOC_NIF_PFP_AGRU");
                String letDocPrin = (String) datos.get("CAM_LET_DOC_NIF_PFP_AGRU");
                boolean ExisPfsPrin = false;
                // PFS Problema Secundario
                String tipoDocSecu = (String) datos.get("CAM_TIPO_DOC_NIF_PFS_AGRU");
                String numDocSecu = (String) datos.get("CAM_NUM_DOC_NIF_PFS_AGRU");
                String letDocSecu = (String) datos.get("CAM_LET_DOC_NIF_PFS_AGRU");
                boolean ExisPfsSecu = false;

                String perCodPri = recuperaPerCod(tipoDocPrin, numDocPrin, letDocPrin, isu);
                if (perCodPri != null)
                    ExisPfsPrin = true;
                String perCodSec = recuperaPerCod(tipoDocSecu, numDocSecu, letDocSecu, isu);
                if (perCodSec != null)
                    ExisPfsSecu = true;

                InfoPfs oInfoPrin = null;
                InfoPfs oInfoSecu = null;
                InfoAgrupacionPFS iAgruClone =
                    (InfoAgrupacionPFS) DeepClone.clone(datos);

                //si ninguna de las dos PFS existe en local no hay nada que agrupar
                if (!ExisPfsPrin && !ExisPfsSecu)
                    return datos;

                //PFS problema principal existe
                if (ExisPfsPrin)
                {
                    if (myLog.isDebugEnabled())
                        myLog.debug("PFSP existe modificacmos en local");
                    oInfoPrin = new InfoPfs();
                    oInfoPrin.setInterfaceTV(isu);
                    //contra al infoAgrupacion hijo el tipo de documento del problema principal
                    tipoDocPrin = (String) datos.get("CAM_TIP_DOC_AGRU_PFP_AGRU");
                    numDocPrin = (String) datos.get("CAM_NUM_DOC_AGRU_PFP_AGRU");
                    letDocPrin = (String) datos.get("CAM_LET_DOC_AGRU_PFP_AGRU");
                    oInfoPrin.put("CAM_PFS_TIP_DOC", tipoDocPrin);
                    oInfoPrin.put("CAM_PFS_NUM_DOC", numDocPrin);
                    oInfoPrin.put("CAM_PFS_LET_DOC", letDocPrin);
                    oInfoPrin.put("CAM_PFS_COD", perCodPri);
                    if (myLog.isDebugEnabled())
                        myLog.debug(
                            "PFSP existe modificamos en local con los datos de remoto "
                                + oInfoPrin);
                    oInfoPrin = agrupacionConsultaRemotaYAnotacion(isu, oInfoPrin);
                    if (oInfoPrin.getErrores() != null && !oInfoPrin.getErrores().isEmpty())
                    {
                        datos.addError("ERROR GENERAL DATOS");
                        return datos;
                    }
                    //setear a infoAgrupacion con la primera modificada el codigo persona principal
                    iAgruClone.put("CAM_PER_COD_PFS_PRI", oInfoPrin.get("CAM_PFS_COD"));
                    iAgruClone.setPfsPrincipal(oInfoPrin);
                }
                //PFS problema secundario existe --> Acciones igual principal
                if (ExisPfsSecu)
                {
                    oInfoSecu = new InfoPfs();
                    oInfoSecu.setInterfaceTV(isu);
                    tipoDocSecu = (String) datos.get("CAM_TIP_DOC_AGRU_PFS_AGRU");
                    numDocSecu = (String) datos.get("CAM_NUM_DOC_AGRU_PFS_AGRU");
                    letDocSecu = (String) datos.get("CAM_LET_DOC_AGRU_PFS_AGRU");
                    oInfoSecu.put("CAM_PFS_TIP_DOC", tipoDocSecu);
                    oInfoSecu.put("CAM_PFS_NUM_DOC", numDocSecu);
                    oInfoSecu.put("CAM_PFS_LET_DOC", letDocSecu);
                    oInfoSecu.put("CAM_PFS_COD", perCodSec);
                    if (myLog.isDebugEnabled())
                        myLog.debug(
                            "PFSS existe modificamos en local con los datos de remoto "
                                + oInfoSecu);
                    oInfoSecu = agrupacionConsultaRemotaYAnotacion(isu, oInfoSecu);
                    if (oInfoSecu.getErrores() != null && !oInfoSecu.getErrores().isEmpty())
                    {
                        datos.addError("ERROR GENERAL DATOS");
                        return datos;
                    }
                    //setear a info agrupacion hijo con la segunda modificada el codigo persona secundario
                    iAgruClone.put("CAM_PER_COD_PFS_SEC", oInfoSecu.get("CAM_PFS_COD"));
                    //sino existio infoPfsPrincipal la ponemos alla
                    if (!ExisPfsPrin)
                        iAgruClone.setPfsPrincipal(oInfoSecu);
                    else //la ponemos en el secundario
                        iAgruClone.setPfsSecundaria(oInfoSecu);
                }
                //FUSION (borrado, modificacion locales y altas locales)
                if (myLog.isDebugEnabled())
                    myLog.debug(
                        "Hacemos la agrupación de los datos propios de las PFS que existen en local");
                iAgruClone = agrupacionFusionyAltaPfs(iAgruClone, isu, conn);
                //si la fusion va bien en iAgruClone se recupera: infoAgrupacionHijo+clave del proceso
                if ((iAgruClone.getErrores() != null && !iAgruClone.getErrores().isEmpty())
                    || (iAgruClone.getErrores() != null && !iAgruClone.getErrores().isEmpty()))
                {
                    //si hay errores devolvemos el padre + la lista de errores
                }
                else
                {
                    //Actualizamos los códigos de personas Resultantes + códigos pfs
                    datos.put("CAM_PER_COD_PFS_PRI", iAgruClone.get("CAM_PER_COD_PFS_PRI"));
                    datos.put("CAM_PER_COD_PFS_SEC", iAgruClone.get("CAM_PER_COD_PFS_SEC"));
                    datos.put("CAM_PER_COD_PFS_RES", iAgruClone.get("CAM_PER_COD_PFS_RES"));
                    //Altas de historial a las agrupaciones exitosas
                    final PersonaFisicaAltas altas = new PersonaFisicaAltas(isu);
                    String perCodRes = (String) datos.get("CAM_PER_COD_PFS_RES");
                    if (perCodRes != null)
                    {
                        altas.altaHistorialTipoAcciones(conn, perCodRes, "12");
                    }
                    //ALTA DE LA AGRUPACION
                    auditoria.put("AUD_FEC", new Fecha().fechaAStringCom());
                    datos.put("CAM_AGR_PFS_PRO", "3"); //forzamos procesado NAGRUPCW
                    datos = agrDAO.altaAgrupacion(pfs, conn, datos, auditoria);
                    //si la alta va correctamente hacemos la alta de la fusion de la demanda
                    if (datos.getErrores() == null || datos.getErrores().isEmpty())
                    {
                        ejbDem = FactoriaDemanda.getFachadaDemanda();
                        iAgruClone.put("CAM_AGR_PFS_PRO", "3"); //forzamos proceso NAGRUPCW
                        iAgruClone = ejbDem.agrupacionAltaFusionDemRemoto(isu, iAgruClone);
                    }
                }
                if (iAgruClone.getErrores() != null && !iAgruClone.getErrores().isEmpty())
                {
                    datos.setErrores(iAgruClone.getErrores());
                }
            }
            return datos;
        }
        catch (Exception e)
        {
            myLog.error(e);
            datos.addError("ERROR GENERAL DATOS");
            return datos;
        }
        finally
        {
            try
            {
                if (ejbDem != null)
                    ejbDem.remove();
                util.closeConnection(conn, isu);
            }
            catch (Exception ex)
            {
                myLog.error("ERROR EN CONNECTION");
            }
            if (myLog.isDebugEnabled())
                myLog.debug("FIN agrupacionNAGRUPCW: " + datos);
        }
    }

    public InfoAgrupacionPFS agrupacionModificacionNoAnulable(
        InterfaceSesionUsuario isu,
        InfoAgrupacionPFS datos)
    {

        Connection conn = null;
        final UtilidadesDatos util = UtilidadesDatos.getInstancia();
        final PersonaFisica pfs = new PersonaFisica();
        final AgrupacionDAO agrDAO = AgrupacionDAOImpl.getInstancia();
        final AgrupacionRemoto agrRemoto = AgrupacionRemotoImpl.getInstancia();
        final Map auditoria = new HashMap();
        auditoria.put("AUD_USR_ID", isu.getIdUsuario());

        try
        {

            if (!UtilesReglas.conexionTuxedo())
            {
                datos.addError("TUXEDO DESACTIVADO");
                return datos;
            }

            // Si no hay conexion a Tuxedo
            // No se procesan los datos y se avisa al usuario
            if (!SicasWatchDog.servicioDisponible("NAGMESSX"))
            {
                datos.addError("NO HAY CONEXION CON TUXEDO");
                return datos;
            }

            conn = util.getConnectionTX(isu);
            // Recuperamos la agrupación local
            String clave = (String) datos.get("CAM_CLAV_AGRU");
            InfoAgrupacionPFS iAgru =
                agrDAO.consultarAgrupacionPorClave(isu, pfs, conn, clave);

            if (iAgru.getErrores() != null && !iAgru.getErrores().isEmpty())
            {
                datos.putAll(iAgru);
                return datos;
            }

            //Enviamos la modificacion de la No Anulable
            datos = agrRemoto.modificacionAgrupacion(isu, datos);

            if (datos.getErrores() != null && !datos.getErrores().isEmpty())
            {
                return datos;
            }

            //Altas de historial a las agrupaciones exitosas
            final PersonaFisicaAltas altas = new PersonaFisicaAltas(isu);
            String perCodRes = (String) iAgru.get("CAM_PER_COD_PFS_RES");
            if (perCodRes != null)
            {
                altas.altaHistorialTipoAcciones(conn, perCodRes, "15");
            }

            //Replicamos en local lo devuelto por remoto
            iAgru.putAll(datos);

            auditoria.put("AUD_FEC", new Fecha().fechaAStringCom());
            iAgru = agrDAO.modificacionAgrupacion(pfs, conn, iAgru, auditoria);

            datos.putAll(iAgru);

            return datos;
        }
        catch (Exception e)
        {
            myLog.error(e);
            datos.addError("ERROR GENERAL DATOS");
            return datos;
        }
        finally
        {
            try
            {
                util.closeConnection(conn, isu);
            }
            catch (DatosException ex)
            {
                myLog.error("ERROR EN CONNECTION");
            }
        }
    }

    // Consulta en remoto los datos de una persona a partir de los datos
    // minimos tip+num+let; si existe en local mezcla los datos locales con
    // los remotos, actualiza en local y devuelve la consulta local resultante.
    private InfoPfs agrupacionConsultaRemotaYAnotacion(
        InterfaceSesionUsuario isu,
        InfoPfs datos)
    {
        if (myLog.isDebugEnabled())
            myLog.debug("consultaRemotaYAnotacion " + datos);
        Connection conn = null;
        final UtilidadesDatos util = UtilidadesDatos.getInstancia();
        PersonaFisicaEntidad pfsEnti = null;
        String clave = null;
        if (UtilesReglas.conexionTuxedo())
        {
            try
            {
                clave = (String) datos.get("CAM_PFS_COD");
                conn = util.getConnectionTX(isu);
                // consulta remota
                InfoPfs infoPfsRemoto =
                    consultaPersonaFisicaCompletaSepeE(
                        isu,
                        (String) datos.get("CAM_PFS_TIP_DOC"),
                        (String) datos.get("CAM_PFS_NUM_DOC"),
                        (String) datos.get("CAM_PFS_LET_DOC"));
                List errores = infoPfsRemoto.getErrores();
                //QUITAMOS ERROR BLOQUEADA EN AGRUPACION
                if (errores != null && !errores.isEmpty())
                {
                    errores.remove("PFS_BLOQUEADA_AGRUPACION");
                }
                if (errores != null && !errores.isEmpty())
                {
                    // en caso de error no se continua
                    datos.setErrores(errores);
                }
                else
                {
                    //Si existe
                    // consulto a local, me traigo todos los datos
                    // Hago el merge y lo actualizo en local
                    // vuelvo a consultar a local y se devuelve
                    if (clave != null)
                    {
                        if (myLog.isDebugEnabled())
                            myLog.debug("La PFS existe. Modificamos");
                        EJBPersonaFisicaPK pk = new EJBPersonaFisicaPK(clave);
                        pfsEnti = new PersonaFisicaEntidad(pk, isu);
                        datos = pfsEnti.getPersonaFisicaCompleta(isu);
                        errores = datos.getErrores();
                        if (errores != null && !errores.isEmpty())
                        {
                            errores.remove("PFS_BLOQUEADA_AGRUPACION");
                        }
                        if (datos.getErrores() != null && !datos.getErrores().isEmpty())
                        {
                            throw new DatosException("ERROR GENERAL DATOS");
                        }
                        //LO MEZCLO CON EL REMOTO PREVIAMENTE CONSULTADO
                        datos = agrupacionMergeInfoLocalRemoto(datos, null, infoPfsRemoto, isu);
                        if (datos.getErrores() != null && !datos.getErrores().isEmpty())
                        {
                            throw new DatosException("ERROR GENERAL DATOS");
                        }
                        pfsEnti.modificaPersonaFisica(isu, conn, datos);
                    }
                    // volvemos a consultar en local por documento
                    pfsEnti =
                        new PersonaFisicaEntidad(
                            (String) datos.get("CAM_PFS_TIP_DOC"),
                            (String) datos.get("CAM_PFS_NUM_DOC"),
                            (String) datos.get("CAM_PFS_LET_DOC"),
                            isu);
                    datos = pfsEnti.getPersonaFisicaCompleta(isu);
                    errores = datos.getErrores();
                    //QUITAMOS ERROR BLOQUEADA EN AGRUPACION
                    if (errores != null && !errores.isEmpty())
                    {
                        errores.remove("PFS_BLOQUEADA_AGRUPACION");
                    }
                }
            }
            catch (FinderException fe)
            {
                myLog.error(fe);
                datos.addError("ERROR GENERAL DATOS");
            }
            catch (DatosException de)
            {
                myLog.error(de);
                datos.addError("ERROR GENERAL DATOS");
            }
            catch (Exception e)
            {
                myLog.error(e);
                datos.addError("ERROR GENERAL DATOS");
            }
            finally
            {
                try
                {
                    util.closeConnection(conn, isu);
                }
                catch (Exception e1)
                {
                    myLog.error("ERROR EN CONNECTION ", e1);
                }
            }
        }
        else
        {
            datos.addError("TUXEDO DESACTIVADO");
        }
        if (myLog.isDebugEnabled())
            myLog.debug("FIN consultaRemotaYAnotacion " + datos);
        return datos;
    }

    // Metodo para consultar los datos de identificación de la persona
    // a partir de un código (actual o anterior). Si es anterior devolvera el actual
    public Map consultarIdActualdeIdenData(InterfaceSesionUsuario isu, Map datos)
    {
        final PersonaFisicaConsultas pfsCons = new PersonaFisicaConsultas(isu);

        try
        {
            datos.put("CAM_PFS_COD_ENT", datos.get("CAM_PFS_COD"));
            datos.put("CAM_PFS_TIP_DOC_ENT", datos.get("CAM_PFS_TIP_DOC"));
            datos.put("CAM_PFS_NUM_DOC_ENT", datos.get("CAM_PFS_NUM_DOC"));
            datos.put("CAM_PFS_LET_DOC_ENT", datos.get("CAM_PFS_LET_DOC"));
            datos = pfsCons.obtenIdActualDesdeFecha(datos, isu);
            if (datos.get("ERRORES") == null)
            {
                String perCodActual = (String) datos.get("CAM_PFS_COD_ACT");
                InfoPfs info = consultaPersonaFisicaCompleta(isu, perCodActual);
                if (info == null)
                    throw new DatosException("ERROR GENERAL DATOS");
                else
                    if (info.getErrores() != null && !info.getErrores().isEmpty())
                        datos.put("ERRORES", info.getErrores());
                    else
                    {
                        datos.putAll(info);
                        datos.put("CAM_PFS_TIP_DOC_SAL", datos.get("CAM_PFS_TIP_DOC"));
                        datos.put("CAM_PFS_NUM_DOC_SAL", datos.get("CAM_PFS_NUM_DOC"));
                        datos.put("CAM_PFS_LET_DOC_SAL", datos.get("CAM_PFS_LET_DOC"));
                    }
            }
        }
        catch (Exception e)
        {
            List lstErrores = new ArrayList();
            lstErrores.add("ERROR GENERAL DATOS");
            datos.put("ERRORES", lstErrores);
        }
        return datos;
    }

    // Metodo que recibe una DATA DESDE y HASTA
    // consulta en local si existen modificaciones de la identificacion de la persona
    // y agrupaciones finalizadas en el periodo de fechas
    public Map consultarVariacionesIPF(
        InterfaceSesionUsuario isu,
        Fecha DataDesde,
        Fecha DataFins)
    {
        final PersonaFisicaConsultas pfsCons = new PersonaFisicaConsultas(isu);
        final AgrupacionDAO agrDao =
            AgrupacionDAOImpl.getInstancia();
        Map retorno = new HashMap();
        Connection conn = null;

        List lstErrores = new ArrayList();

        try
        {
            //si desde es nulo se toma el 01-01-1901; si hasta es nulo, la fecha actual
            if (DataDesde == null)
                DataDesde = new Fecha("01-01-1901");
            if (DataFins == null)
                DataFins = new Fecha();
            List cambiosId = pfsCons.consultaHistorialesCambioIDPerData(isu, DataDesde, DataFins);
            conn = FactoriaConexiones.getConnectionJTA(false, isu);
            PersonaFisica pfs = new PersonaFisica();
            InfoList agrupList =
                agrDao.consultarAgrupacionesFinalizadasPorFecha(pfs, conn, DataDesde, DataFins);
            if (agrupList.getErrores() != null && !agrupList.getErrores().isEmpty())
                retorno.put("ERRORES", agrupList.getErrores());
            else
                if ((cambiosId == null || cambiosId.isEmpty())
                    && (agrupList.getLista() == null || agrupList.getLista().isEmpty()))
                {
                    lstErrores.add("PFS_NO_DATOS_VARIACION_ID");
                    retorno.put("ERRORES", lstErrores);
                }
                else
                {
                    retorno.put("AGR_PFS_CAM_IDE", cambiosId);
                    retorno.put("AGR_AGRUPACION_PF", agrupList.getLista());
                }
            return retorno;
        }
        catch (Exception e)
        {
            lstErrores.add("ERROR GENERAL DATOS");
            retorno.put("ERRORES", lstErrores);
            return retorno;
        }
        finally
        {
            try
            {
                if (conn != null)
                    UtilidadesDatos.getInstancia().closeConnection(conn, isu);
            }
            catch (Exception ex)
            {
                myLog.error(ex);
            }
        }
    }

  
  public void agrupacion_enviarMensajeAgenda(InterfaceInfoProceso oInfoProceso, InterfaceSesionUsuario oSesionUsuario, 
		  							String idMensaje, InfoAgrupacionPFS infoAgru){
	  try{
		  
		  UtilesServidorDemAgenda utilesServDemAge = new UtilesServidorDemAgenda();
		  String numAgru =(String)infoAgru.get("CAM_CLAV_AGRU");
          String perCodPri=(String)infoAgru.get("CAM_PER_COD_PFS_PRI");
          String perCodSec=(String)infoAgru.get("CAM_PER_COD_PFS_SEC");
		  
		  List aEG;
		  
		  InfoPfs oInfoPfsPpal = infoAgru.getPfsPrincipal();
		  InfoPfs oInfoPfsSecu = infoAgru.getPfsSecundaria();
		  
		  
		  // Pfs principal
		  if (oInfoPfsPpal == null || oInfoPfsPpal.isEmpty()){
			  if (perCodPri != null){
				  oInfoPfsPpal=consultaPersonaFisicaCompleta(oSesionUsuario,perCodPri);
				  List errores = oInfoPfsPpal.getErrores();
				  if (errores != null && !errores.isEmpty()) errores.remove("PFS_BLOQUEADA_AGRUPACION");
				  if (errores != null && !errores.isEmpty()){
					  throw new DatosException("ERROR GENERAL DATOS");
				  }
			  }else{
				  throw new DatosException("ERROR GENERAL DATOS");
			  }
		  }
		  
		  //Pfs Secundaria
		  if (oInfoPfsSecu == null || oInfoPfsSecu.isEmpty()){
			  if (perCodSec != null){
				  oInfoPfsSecu=consultaPersonaFisicaCompleta(oSesionUsuario,perCodSec);
				  List errores = oInfoPfsSecu.getErrores();
				  if (errores != null && !errores.isEmpty()) errores.remove("PFS_BLOQUEADA_AGRUPACION");
				  if (errores != null && !errores.isEmpty()){
					  throw new DatosException("ERROR GENERAL DATOS");
				  }
			  }else{
				  throw new DatosException("ERROR GENERAL DATOS");
			  }
		  }
			 
			
		  String idDemPpal = (String)oInfoPfsPpal.get("CAM_PFS_IDE");
		  String idDemSecu = (String)oInfoPfsSecu.get("CAM_PFS_IDE");
		  
		  
		  HashMap hDatosMensaje = new HashMap();
		  hDatosMensaje.put("CAM_CLAV_AGRU",numAgru);
		  hDatosMensaje.put("CAM_NIF_PFP_AGRU",idDemPpal);
		  hDatosMensaje.put("CAM_NIF_PFS_AGRU",idDemSecu);
		  
		  // Obtengo Posibles PFS Confidenciales
		  if(oInfoPfsPpal.getConfidencialidad()){
			String perCodConfidencial=(String)oInfoPfsPpal.get("CAM_PFS_COD");
			utilesServDemAge.enviarMensajeAgendaTutor(oInfoProceso,null,new BigDecimal(idMensaje),new BigDecimal(perCodConfidencial),perCodConfidencial,hDatosMensaje,oSesionUsuario);
		  }else 
		  if(oInfoPfsSecu.getConfidencialidad()){
			String perCodConfidencial=(String)oInfoPfsPpal.get("CAM_PFS_COD");
			utilesServDemAge.enviarMensajeAgendaTutor(oInfoProceso,null,new BigDecimal(idMensaje),new BigDecimal(perCodConfidencial),perCodConfidencial,hDatosMensaje,oSesionUsuario);
		  }else {
				  String idEG = (String)infoAgru.get("CAM_ETG_ID_SOL_AGRU");
				  aEG=new ArrayList();
				  aEG.add(idEG);
				  
				  String idDemPK = (String)oInfoPfsPpal.get("CAM_PFS_COD");
				  BigDecimal idPK2 = new BigDecimal(idDemPK);
				  
				  utilesServDemAge.enviarMensajeAgenda(oInfoProceso,aEG,new BigDecimal(idMensaje),idPK2,hDatosMensaje,oSesionUsuario);
		  }
		  
	  }catch (Exception  de){
           myLog.error(de);
	  }
  }

  
  
  /**
   * Nivela la agrupación por clave con los datos recibidos
   *
   * @param isu parámetro de tipo {@link InterfaceSesionUsuario}
   * @param datos parámetro de tipo {@link InfoComunicaciones}
   * @return {@link InfoComunicaciones}
   * @throws {@link DatosException}
   * @throws {@link RemoteException}
   */
  public InfoComunicaciones nivelaAgrupacionInBound(
			  InterfaceSesionUsuario isu,
			  InfoComunicaciones datos)
			  throws
			  DatosException,
			  RemoteException
  {
	  if (myLog.isDebugEnabled()) myLog.debug("Entrada en nivelaAgrupacionInBound: "+datos);
	  if (myLog.isDebugEnabled()) myLog.debug("Entidad: "+datos.get("ENTIDAD"));
	  
	  InfoAgrupacionPFS local = agrupacionConsultaPorClave(isu,(String)datos.get("CAM_CLAV_AGRU"));
	  if (local!=null && (local.getErrores().isEmpty())){
		  local.putAll(datos);
		  local.put("CAM_ESTADO","1");
		  local.putAll(agrupacionModificaLocal(isu, local));
	  }else{
		  datos.getErrores().addAll(local.getErrores());
	  }
	  
	  return datos;
  }
  

	/**
	 * Es devuelve un boolean indicando si existe un código de la seguridad social igual al recibido
	 * en un Registro de la tabla.
	 * @param datos Mapa con los campos de la persona a dar de alta
	 * @param isu Variable de session
	 * @return boolean con Boleano indicando
	 * @throws DatosException
	 */
	public boolean existeCodigoSeguridadSocial(
		InfoPfs datos,
		InterfaceSesionUsuario isu)
		throws DatosException
	{
		try
		{
			PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
			return consulta.existeCodigoSeguridadSocial(datos);
		}
		catch(DatosException de)
		{
			throw tratarDatosException(datos,de);
		}
		catch(Exception e)
		{
			throw tratarException(datos, e);
		}
	}
	
  /**
   * @param isu
   * @param datos
   * @return Devuelve el MAP ERRORES DE OBLIGATORIEDAD si los hubiera.
   * @throws DatosException
   */
  public InfoPfs altaAutoPersonaFisica(
	         InterfaceSesionUsuario isu,
	         InfoPfs datos)
	  		  			throws DatosException
	  	{
		  try
		  {
			  ArrayList dataResOblig = new ArrayList();
			  InfoPfs resultado = new InfoPfs();
			  
			  //Chequeamos errores de obligatoriedad
			  dataResOblig.add(MantenPfs.validarCamposObligatoriosAltaAutoPFS(datos));
			  
			  //Chequeamos que la persona no exista previamente
			  //Si existe, se devuelve error.
			  ConsultasPfs consulta = new ConsultasPfs();
			  
			  boolean existenDuplicados = consulta.existenDuplicadosPfs(datos,isu);
			  
			  if (!existenDuplicados){
			  
				  boolean hayErrorOblig = false;
				  //Si error de obligatoriedad, se devuelve error en estado
				  for (int i=0; i<dataResOblig.size(); i++){
				  	HashMap _dr = (HashMap)dataResOblig.get(i);
				  	HashMap _eo = (HashMap)_dr.get("ERROR_OBLIGATORIEDAD");
				  	if (!_eo.isEmpty())  hayErrorOblig=true;
				  }
				  
				  if (hayErrorOblig){
					  resultado.setErrores(dataResOblig);
				  }else{
				
		          		//Alta en remoto
				    	resultado = altaRemoto(isu,datos);
				    	
				    	//Sin errores en el alta remota, o tuxedo desactivado
				    	if (resultado.getErrores() == null || resultado.getErrores().isEmpty() || 
				    			(resultado.getErrores().size() == 1 && resultado.getErrores().get(0).equals("TUXEDO DESACTIVADO")))
			          	{
			          		//Si no hay errores, se da de alta localmente
				         	//Se inicializa el EJB PFS antes de realizar las operaciones a traves de sus interfaces
		                    inicializaInterfaceHome();
		                    
		                	if (myLog.isDebugEnabled()){
		                        myLog.debug("LOS DATOS A INSERTAR (despues de la activacion) SON "+resultado); 
		                	}
		                	
							PersonaFisicaEntidad pfs = new PersonaFisicaEntidad(); 
		                	try
		                	{ 
		                		pfs.create(isu,resultado);    
		                		resultado=pfs.getPersonaFisicaCompleta(isu);
		                	}
		                	catch(Exception e)
		                	{
			                	//error generico
		                		ArrayList err = new ArrayList();
			                	err.add(e.getMessage().toString());
			                	resultado.setErrores(err);
		                	}
		          		}
				  	}
			  }else{
				  //Error de duplicidad
				  ArrayList err = new ArrayList();
				  err.add("PFS_DUPLICADA");
				  resultado.setErrores(err);
			  }
			  
	          return resultado; 
	        }
	        catch(CreateException ce)
	        {
	            throw tratarCreateException(datos,ce);
	        }	
	        catch(DatosException de)
	        {
	            throw tratarDatosException(datos,de);
	        }
	  		catch (Exception e)
	  		{
	  			throw tratarException(datos, e);
	  		}
	  	}
  
  public InfoPfs modificaAutoPersonaFisica(
          InterfaceSesionUsuario isu,
          InfoPfs datos)
  		  			throws DatosException
  	{
	  	Connection con = null;
	  	UtilidadesDatos util = UtilidadesDatos.getInstancia();
    	PersonaFisicaEntidad pfs = null;
    	

         ArrayList dataResOblig = new ArrayList();
		 InfoPfs resultado = new InfoPfs();
		  
		 try 
		 { 
			  //Chequeamos errores de obligatoriedad
			  dataResOblig.add(MantenPfs.validarCamposObligatoriosAltaAutoPFS(datos));
			  
			  boolean hayErrorOblig = false;
			  //Si error de obligatoriedad, se devuelve error en estado
			  for (int i=0; i<dataResOblig.size(); i++){
			  	HashMap _dr = (HashMap)dataResOblig.get(i);
			  	HashMap _eo = (HashMap)_dr.get("ERROR_OBLIGATORIEDAD");
			  	if (!_eo.isEmpty())  hayErrorOblig=true;
			  }
			  
			  if (hayErrorOblig){
				  resultado.setErrores(dataResOblig);
			  }else{
  
			     	//Inicializo la conexion con transaccion
	         		con = util.getConnectionTX(isu);
	         		
				    //Si el id ha cambiado habra que realizar el cambio en las 
	        		//tablas locales.
	        		realizarCambioIdentificadorLocal(isu,con,datos);
			    	
			    	//Aqui es donde cambia el modifica, hay que modificar remoto.
				    resultado = modificaRemoto(con,isu,datos);
				
				    //Sin errores en la modificacion remota, o tuxedo desactivado
				    if (resultado.getErrores() == null || resultado.getErrores().isEmpty() || 
	    		    		(resultado.getErrores().size() == 1 && resultado.getErrores().get(0).equals("TUXEDO DESACTIVADO")))
				    {
			     		pfs = obtienePersona(con,
			     				(String)resultado.get("CAM_PFS_TIP_DOC"),
			     				(String)resultado.get("CAM_PFS_NUM_DOC"),
			     				(String)resultado.get("CAM_PFS_LET_DOC"));
			     		pfs.modificaPersonaFisica(isu,con,datos);
			     		
			     	if (myLog.isDebugEnabled())myLog.debug("LA PFS ES :\n "+pfs);
			     	
			    	resultado = pfs.getPersonaFisicaCompleta(isu);
				     }
			     }
			  return resultado;
		 }
		 catch(DatosException de)
		 {
			 throw tratarDatosException(datos,de);
		 }
		catch (FinderException fe) {
			return tratarFinderException(resultado, fe);
		} 
		catch (Exception e)
		{
			throw tratarException(datos, e);
		}
		 finally
		 {
	         	util.closeConnection(con, isu);
		 }
	 	}
  
  /**
	 * Borra las condiciones especiales de la persona cuyo codigo coincide con la condicion indicada.
	 * 
	 * @param tipoDocumento
	 * @param numeroDocumento
	 * @param letraDocumento
	 * @param oSesionUsuario
	 * @param condicion
	 * @throws DatosException
	 * @throws RemoteException
	 */
	public void historizarCondicionEspecial(String tipoDocumento,String numeroDocumento,String letraDocumento, InterfaceSesionUsuario oSesionUsuario,String condicion) throws DatosException, RemoteException {
		
		InfoPfs infoPfs = getDatosPersonalesYConf(oSesionUsuario, tipoDocumento, numeroDocumento, letraDocumento);
		
		List condEsp = infoPfs.getCondicionesEspeciales();
		
		HashMap col = new HashMap();
		PersonaFisicaAltas pfsAltas = new PersonaFisicaAltas(oSesionUsuario);
		PersonaFisicaBorrados pfsBajas = new PersonaFisicaBorrados(oSesionUsuario);
		
		String perCod = recuperaPerCod(tipoDocumento, numeroDocumento,letraDocumento, oSesionUsuario);
		
		String fechaInicio="";
		String fechaReal="";
		Connection conn = null; 
		
		List lBorrables = new ArrayList();
		
		for (int i=0; i<condEsp.size(); i++) {
			col = (HashMap) condEsp.get(i);
			if (col.get("CAM_PFS_COD_COL_PRO").equals(condicion)) {
				col.put("CAM_ESTADO","2");
				
			
				fechaInicio = (String) col.get("CAM_PFS_FEC_INI_COL_PRO");
				fechaReal= (String) col.get("CAM_PFS_FEC_REAL_COL_PRO");
							
				lBorrables.add(col);
				
			}
		}
		
		try { 
			conn = UtilidadesDatos.getInstancia().getConnectionTX(oSesionUsuario); 
			Map auditoria= UtilidadesDatos.getInstancia().rellenarAuditoria(oSesionUsuario);
			pfsBajas.borrarCondicionesEspeciales(lBorrables, perCod, auditoria , conn);
			
        } catch (Exception e) {			
			e.printStackTrace();
		} finally {
			try {
				if(!conn.isClosed())conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		
	}
  
  /**
   * Introducimos una nueva condición especial.
   *
   * @param tipoDocumento
   * @param numeroDocumento
   * @param letraDocumento
   * @param oSesionUsuario
   * @param condicion : El codigo propio de la condicion especial que se desea introducir.
   * @param fechaRealRem : fecha real 
   * @param fechaIniciRem: fecha de inicio
	*/
	public void insertarCondicionEspecial(String tipoDocumento, String numeroDocumento, String letraDocumento,
            InterfaceSesionUsuario oSesionUsuario, String condicion,
            String fechaRealRem, String fechaIniciRem) throws DatosException,
            RemoteException {
		
		PersonaFisicaAltas pfsAltas = new PersonaFisicaAltas(oSesionUsuario);
		Connection conn = null;
		
		HashMap col = new HashMap();			
		List condEsp = new ArrayList();
		
		InfoPfs infoPfs = getDatosPersonalesYConf(oSesionUsuario, tipoDocumento, numeroDocumento, letraDocumento);
		
		
		String percod = (String)infoPfs.get("CAM_PFS_COD");
		
		
		col.put("CAM_PFS_COD_COL_PRO", condicion); 		
		col.put("CAM_PFS_FEC_REAL_COL_PRO", fechaRealRem);				
		col.put("CAM_PFS_FEC_INI_COL_PRO", fechaIniciRem);		
		col.put("CAM_ESTADO", "3");
		
		
		condEsp.add(col);
		
		try { 
			conn = UtilidadesDatos.getInstancia().getConnectionTX(oSesionUsuario); 
			Map auditoria= UtilidadesDatos.getInstancia().rellenarAuditoria(oSesionUsuario);
			pfsAltas.insertarCondicionesEspeciales(condEsp, percod, auditoria, conn);
			
        } catch (Exception e) {			
			e.printStackTrace();
		} finally {
			try {
				if(!conn.isClosed())conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Metodo para devolver el log de cambios realizados entre dos fechas contemplando datos del NIF, 
	 * Nombre y Apellidos de los registros ordenado por perCod y fecha
	 * 
	 * @param isu
	 * @param fechaDesde
	 * @param fechaHasta
	 * @return
	 * @throws RemoteException
	 * @throws SicasException
	 */
	public List<Map> consultaHistoricoCambiosEntreFechas(InterfaceSesionUsuario isu, String fechaDesde, String fechaHasta) throws SicasException, RemoteException {
		List<Map> result = null;
        Connection con=null;
		try
		{
			UtilidadesDatos util = UtilidadesDatos.getInstancia();
			con = util.getConnectionJTA();
			result = new PersonaFisicaConsultas(isu).consultaHistoricoCambiosEntreFechas(isu,fechaDesde, fechaHasta);
		}
		catch (Exception e)
		{
			myLog.error("Error al traer el histórico de cambios de PFs.", e);
			throw new SicasException("Error al traer el histórico de cambios de PFs.", e);
		}
		finally
		{
			try{if(!con.isClosed())con.close();} catch (SQLException e){myLog.error("Error al cerrar la conexion.",e);}
		}
		return result;
	}
	
	/**
	 * @param oSesionUsuario
	 * @param perCod
	 * @param fechaCons
	 * @return
	 * @throws DatosException
	 */
	public HashMap<String, Object> consultaIndicadoresHistEnFecha(
            InterfaceSesionUsuario oSesionUsuario, String perCod, String fechaCons) throws DatosException {
    	
		PersonaFisicaConsultas pfsCons = new PersonaFisicaConsultas(oSesionUsuario);
    	
    	HashMap<String, Object> res = null;
	    Connection con = null;
	    
	    try
	    {
	        con = UtilidadesDatos.getInstancia().getConnectionJTA(oSesionUsuario);
	        res  = pfsCons.consultaIndicadoresHistEnFecha(con, oSesionUsuario, perCod, fechaCons);
	        
	    }
	    catch(DatosException de)
	    {
	        throw tratarDatosException(de, perCod);
	    }
	    finally
	    {
	        UtilidadesDatos.getInstancia().closeConnection(con, oSesionUsuario);
	    }
	    
	    return res;
	}
	
	/**
	 * Consulta la última fecha de inscripción de una persona 
	 *
	 * @param oSesionUsuario
	 * @param perCod percod de la persona
	 * @param fechaCons fecha a partir de la cual se realiza la consulta
	 * @return fecha de la última inscripción
	 * @throws DatosException
	 */
	public Fecha consultaFechaUltimaInscripcion(
            InterfaceSesionUsuario oSesionUsuario, String perCod, String fechaCons) throws DatosException
	{
		PersonaFisicaConsultas pfsCons = new PersonaFisicaConsultas(oSesionUsuario);
	    Connection con = null;
	    
	    Fecha fecha = null;
	    
	    try
	    {
	        con = UtilidadesDatos.getInstancia().getConnectionJTA(oSesionUsuario);
	        fecha= pfsCons.consultaFechaUltimaInscripcion(con, oSesionUsuario, perCod, fechaCons);
	                
	    }
	    catch(DatosException de)
	    {
	        throw tratarDatosException(de, perCod);
	    }
	    finally
	    {
	        UtilidadesDatos.getInstancia().closeConnection(con, oSesionUsuario);
	    }
	    
	    return fecha;
	}
	
	public String consultaCondicionEspecialEnFecha(
            InterfaceSesionUsuario oSesionUsuario, String perCod, String fechaCons, String condEspe) throws DatosException {
    	
		PersonaFisicaConsultas pfsCons = new PersonaFisicaConsultas(oSesionUsuario);
    	
    	String tieneCE = null;
	    Connection con = null;
	    
	    try
	    {
	        con = UtilidadesDatos.getInstancia().getConnectionJTA(oSesionUsuario);
	        tieneCE  = pfsCons.consultaCondicionEspecialEnFecha(con, oSesionUsuario, perCod, fechaCons, condEspe);
	        
	    }
	    catch(DatosException de)
	    {
	        throw tratarDatosException(de, perCod);
	    }
	    finally
	    {
	        UtilidadesDatos.getInstancia().closeConnection(con, oSesionUsuario);
	    }
	    
	    return tieneCE;
	}
	
	/**
	 * Metodo para guardar en auditoria un acceso a la consulta de indicadores en una fecha determinada.
	 * @param res
	 * @param oSesionUsuario
	 * @throws DatosException
	 */
	public void altaAuditoriaAccesConsultaIndiDCF(HashMap<String, Object> res,
            InterfaceSesionUsuario oSesionUsuario) throws DatosException {
		
		PersonaFisicaAltas pfsAltas = new PersonaFisicaAltas(oSesionUsuario);
		Connection con = null;
		
		try
		{
			con = UtilidadesDatos.getInstancia().getConnectionJTA(oSesionUsuario);
			pfsAltas.altaAuditoriaAccesConsultaIndiDCF(con, res, oSesionUsuario);
		}
		catch(DatosException de)
		{
			throw tratarDatosException(res, de);
		}
		finally
		{
			UtilidadesDatos.getInstancia().closeConnection(con, oSesionUsuario);
		}
		
	}
	
	/**
	* Dados los datos de entrada de una lista de demandantes, busca el perCod de cada uno en la bbdd local
	* y lo añade a la lista devuelta, en el mismo orden. El map de cada demandante se vacía.
	*/
	public List getPerCods(InterfaceSesionUsuario isu, List demandantes)
	throws SicasException, DatosException
	{
		List result = new ArrayList();
		try
		{			
			PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
			for (Iterator it=demandantes.iterator(); it.hasNext(); )
	    	{
				Map dem = (Map) it.next();
				String tipDoc = (String) dem.get("CAM_PFS_TIP_DOC");
				String numDoc = (String) dem.get("CAM_PFS_NUM_DOC");
				String letDoc = (String) dem.get("CAM_PFS_LET_DOC");
				String perCod = consulta.existePerCod(tipDoc,numDoc,letDoc);
				result.add(perCod);
				dem.clear();
	    	}
			return result;
		}
		catch(DatosException de)
		{
			throw de;
		}
	}
	
	/**
	 * Consultas Masivas
	 */
	
	public BigDecimal[] consultaSiPersCondEspeBIIds(InterfaceSesionUsuario isu)
    throws DatosException {
		PersonaFisicaConsultasMasivas consulta = new PersonaFisicaConsultasMasivas();
		BigDecimal[] ret = new BigDecimal[] {};
		try {
			ret = consulta.consultaSiPersCondEspeBIIds(isu);
		} catch (DatosException e) {
			myLog.error("Error al fer la consulta de consultaSiPersIds: ",e);
			throw new DatosException("ERROR GENERAL DATOS");
		}
		return ret;
	}
	
	public List<Map<String, String>> consultaSiPersCondEspeBIAll(BigDecimal[] perCods,
            InterfaceSesionUsuario isu) throws DatosException {
		PersonaFisicaConsultasMasivas consulta = new PersonaFisicaConsultasMasivas();
		List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
		try {
			ret = consulta.consultaSiPersCondEspeBIAll(perCods,isu);
		} catch (DatosException e) {
			myLog.error("Error al fer la consulta de consultaSiPersCondEspeBI: ",e);
			throw new DatosException("ERROR GENERAL DATOS");
		}
		return ret;
	}
	
	public BigDecimal[] consultaHistPersIds(BigDecimal lastPerCod, int limit,
            InterfaceSesionUsuario isu) throws DatosException {
		PersonaFisicaConsultasMasivas consulta = new PersonaFisicaConsultasMasivas();
		BigDecimal[] ret = new BigDecimal[] {};
		try {
			ret = consulta.consultaHistPersIds(lastPerCod,limit, isu);
		} catch (DatosException e) {
			myLog.error("Error al fer la consulta de consultaSiPersIds: ",e);
			throw new DatosException("ERROR GENERAL DATOS");
		}
		return ret;
	}
	
	public List<Map<String, String>> consultaHistPersAll(BigDecimal[] perCods,
            InterfaceSesionUsuario isu) throws DatosException {
		PersonaFisicaConsultasMasivas consultaMasivaPer = new PersonaFisicaConsultasMasivas();
		List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
		try {
			ret = consultaMasivaPer.consultaHistPersAll(perCods, isu); 
		} catch (DatosException e) {
			myLog.error("Error al fer la consulta de consultaSiDemaServReciAll: ",e);
			throw new DatosException("ERROR GENERAL DATOS");
		}
		return ret;
	}
	
	public List<Map<String, String>> consultaAgrupacions(InterfaceSesionUsuario isu)
    throws DatosException {
		PersonaFisicaConsultasMasivas consulta = new PersonaFisicaConsultasMasivas();
		List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
		try {
			ret = consulta.consultaAgrupacions(isu);
		} catch (DatosException e) {
			myLog.error("Error al fer la consulta de consultaAgrupacions: ",e);
			throw new DatosException("ERROR GENERAL DATOS");
		}
		return ret;
	}
	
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
            String condicionEspecialUsuarioAUD = (String)condicionEspecial.get("USR_ID");
            String condicionEspecialOperacionAUD = (String)condicionEspecial.get("CAM_PFS_HIS_COL_PRO_IND_ACT");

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


	/*
	 * Consulta las personas físicas de colectivos protegidos con tutor, filtrando por
	 * los datos indicados, las entidades gestoras del ámbito y los colectivos del usuario.
	 */
	public List<Map<String, Object>> consultarTutorsPFColProtegitParam(InterfaceSesionUsuario isu, Map datos, List<String> entidadesSegunAmbito)
			throws DatosException {
		String etgs = "";
		List<Map<String, Object>> result = null;
		if (myLog.isDebugEnabled()) {
			myLog.debug("consultarTutorsPFColProtegitParam - inici");
		}
		UtilidadesDatos.getInstancia();

		try (Connection con = UtilidadesDatos.getInstancia().getConnectionJTA();) {

			if (entidadesSegunAmbito != null && !entidadesSegunAmbito.isEmpty()) {
				StringBuilder bld = new StringBuilder();
				for (int i = 0; i < entidadesSegunAmbito.size(); i++) {
					bld.append(entidadesSegunAmbito.get(i));
					bld.append(",");
				}
			
				etgs = bld.toString();
				etgs = etgs.substring(0, etgs.length() - 1);
			}
			
			if (StringUtils.isEmpty((String) datos.get("CAM_DEM_ID_ENT_GES_IA"))
					&& StringUtils.isNotEmpty((String) datos.get("CAM_DEM_TCP_CRI_COD_ENT_GES_IA"))) {
				// Si nos dan el código ENT_GES de demanda y no el id, lo pasamos a id
				String idEtgAdscDem = isu.getElemento("ENTIGESTIN", (String) datos.get("CAM_DEM_TCP_CRI_COD_ENT_GES_IA"), null);
				datos.put("CAM_DEM_ID_ENT_GES_IA", idEtgAdscDem);
			}

			String cols = this.getCadenaCollectius(isu);
			if (cols.isEmpty()) {
				return new ArrayList<>();
			}
			result = new PersonaFisicaConsultasMasivas().consultaLlistaPfDemColProTutor_param(datos, isu, etgs, cols);
		} catch (SQLException | FechaException e) {			
			myLog.error("Error  en consultarTutorsPFColProtegitParam", e);
			throw tratarException(datos, e);
		}
		return result;
	}
	
	
	public List consultarTutorsPFColProtegit(InterfaceSesionUsuario isu, Map datos) throws DatosException {
		try {
			String cols = getCadenaCollectius(isu);

			PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
			List lResult = consulta.consultarTutorsPFColProtegit(datos, isu,cols);

			return lResult;
		} catch (DatosException de) {
			throw tratarDatosException(datos, de);
		} catch (Exception e) {
			throw tratarException(datos, e);
		}
	}	
	

	/**
	 * Obtiene la cadena con los códigos de los colectivos del usuario,
	 * cada uno entre comillas y separados por comas
	 * 
	 * @param isu
	 * @return String cadena de códigos de colectivos
	 * @throws DatosException
	 */
	public String getCadenaCollectius(InterfaceSesionUsuario isu) throws DatosException {
		try {
			String cols = "";
			List colNOPRoUsu = isu.getColectiusNoProtegides();
			List colPRoUsu = isu.getColectivosTotal();
			List lCol = new ArrayList();
			lCol.addAll(colNOPRoUsu);
			lCol.addAll(colPRoUsu);
			if (lCol.isEmpty())
				return cols;
			StringBuilder bld = new StringBuilder();
			for (int j = 0; j < lCol.size(); j++) {
				HashMap usuCol = (HashMap) lCol.get(j);
				bld.append("'");
				bld.append((String) usuCol.get("CAM_SEG_USR_COD_COL_PRO_CAR"));
				bld.append("',");
			}
			cols = bld.toString();
			cols = cols.substring(0, cols.length() - 1);
			return cols;
		} catch (Exception e) {
			throw tratarException(e, null);
		}
	}

	public void assignarTutorDemColProtegit(InterfaceSesionUsuario oSesionUsuario, List llistaDades) throws DatosException {
		PersonaFisicaAltas pfsAltas = new PersonaFisicaAltas(oSesionUsuario);
		Map auditoria;
		HashMap reg = new HashMap();
		try (Connection conn = UtilidadesDatos.getInstancia().getConnectionJTA();) {
			for (int i = 0; i < llistaDades.size(); i++) {
				reg = (HashMap) llistaDades.get(i);
				reg.put("CAM_ESTADO", "3");
			}			
			auditoria = UtilidadesDatos.getInstancia().rellenarAuditoria(oSesionUsuario);
			pfsAltas.insertarTutorDemCollectiuProtegit(llistaDades, auditoria,conn);					
		}catch (DatosException e) {
			myLog.error("Error al fer assignarTutorDemColProtegit: ",e);
			throw new DatosException("ERROR GENERAL DATOS");		
		} catch (SQLException se) {			
			myLog.error("Error  en assignarTutorDemColProtegit al cerrar la conexion.", se);			
		}	
	}
		

	public void modificarTutorDemColProtegit(InterfaceSesionUsuario oSesionUsuario, List llistaDades) throws DatosException {
		PersonaFisicaModificacion pfsMOd = new PersonaFisicaModificacion(oSesionUsuario);
		HashMap reg = new HashMap();
		try (Connection conn = UtilidadesDatos.getInstancia().getConnectionJTA();) {
			for (int i = 0; i < llistaDades.size(); i++) {
				reg = (HashMap) llistaDades.get(i);
				reg.put("CAM_ESTADO", "1");
			}
			UtilidadesDatos.getInstancia().rellenarAuditoria(oSesionUsuario);
			pfsMOd.modificarTutorDemCollectiuProtegit(llistaDades,conn);					
		}catch (DatosException e) {
			myLog.error("Error al fer modificarTutorDemColProtegit: ",e);
			throw new DatosException("ERROR GENERAL DATOS");		
		} catch (SQLException se) {			
			myLog.error("Error  en modificarTutorDemColProtegit al cerrar la conexion.", se);			
		}			 
	}

	
	public void dessasignarTutorDemColProtegit(InterfaceSesionUsuario oSesionUsuario, List llistaDades) throws DatosException {
		PersonaFisicaBorrados pfsB = new PersonaFisicaBorrados(oSesionUsuario);
		Map auditoria;
		HashMap reg = new HashMap();
		try (Connection conn = UtilidadesDatos.getInstancia().getConnectionJTA();) {
			for (int i = 0; i < llistaDades.size(); i++) {
				reg = (HashMap) llistaDades.get(i);
				reg.put("CAM_ESTADO", "2");
			}
			auditoria = UtilidadesDatos.getInstancia().rellenarAuditoria(oSesionUsuario);
			pfsB.elimTutorDemCollectiuProtegit(llistaDades, auditoria,conn);
		}catch (DatosException e) {
			myLog.error("Error al fer dessasignarTutorDemColProtegit: ",e);
			throw new DatosException("ERROR GENERAL DATOS");		
		} catch (SQLException se) {			
			myLog.error("Error  en dessasignarTutorDemColProtegit al cerrar la conexion.", se);			
		}	
	}

	
	
	/**
	 * Miro si la persona física no es confidencial, tiene demanda propia
	 * y alguno de sus colectivos se encuentra entre los colectivos del gestor.
	 */
	
	public boolean isPfsNOConfidencialAccesibleGestor(InfoPfs oPfs, InterfaceSesionUsuario isu) {

		if (myLog.isDebugEnabled()) {
			myLog.debug("isPfsNOConfidencialAccesibleGestor (InfoPfs oPfs, InterfaceSesionUsuario isu)");
		}
		boolean res = true;
		try {
			ArrayList colsUsuariPerNP = new ArrayList();

			oPfs.setInterfaceTV(isu);

			if (oPfs.getConfidencialidad()) {
				return false;
			}

			if (oPfs.get("CAM_PFS_DEM_PROP") == null || ((String) oPfs.get("CAM_PFS_DEM_PROP")).equalsIgnoreCase("N")) {
				if (myLog.isDebugEnabled()) {
					myLog.debug("isPfsNOConfidencialAccesibleGestor:: La pfs no tiene demanda propia");
				}
				return false;
			}

			if (myLog.isDebugEnabled()) {
				myLog.debug("isPfsNOConfidencialAccesibleGestor:: La pfs tiene demanda propia");
			}

			colsUsuariPerNP.addAll((ArrayList) isu.getColectivosTotal());
			colsUsuariPerNP.addAll((ArrayList) isu.getColectiusNoProtegides());

			if (myLog.isDebugEnabled()) {
				myLog.debug("isPfsNOConfidencialAccesibleGestor:: El usuario tiene los colectivos " + colsUsuariPerNP);
			}

			if (colsUsuariPerNP == null || colsUsuariPerNP.isEmpty()) {
				return false;
			}

			ArrayList alColePfs = (ArrayList) oPfs.getCondicionesEspeciales();

			if (myLog.isDebugEnabled()) {
				myLog.debug("isPfsNOConfidencialAccesibleGestor:: La pfs tiene los colectivos " + alColePfs);
			}

			res = false;
			HashMap hsColePfs = null;
			for (int i = 0; i < alColePfs.size() && !res; i++) {
				hsColePfs = (HashMap) alColePfs.get(i);
				if (myLog.isDebugEnabled()) {
					myLog.debug("isPfsNOConfidencialAccesibleGestor:: Evaluo el colectivo " + (String) hsColePfs.get("CAM_PFS_COD_COL_PRO"));
				}
				if (UtilesInfo.buscaRegistro(colsUsuariPerNP, "CAM_SEG_USR_COD_COL_PRO_CAR", (String) hsColePfs.get("CAM_PFS_COD_COL_PRO")) != null) {
					if (myLog.isDebugEnabled()) {
						myLog.debug("isPfsNOConfidencialAccesibleGestor:: El usuario está autorizado ");
					}
					res = true;
				}
			}

			if (myLog.isDebugEnabled()) {
				myLog.debug("isPfsNOConfidencialAccesibleGestor:: Salida" + res);
			}

			return res;
		}

		catch (Exception e) {
			if (myLog.isDebugEnabled()) {
				myLog.error("metodo isPfsNOConfidencialAccesibleGestor en UtilsServidor:   " + e);
			}
			return false;
		}
	}
	

	
	/**
	 * Método que se encarga de identificar si una persona es o no accesible
	 * desde la UBP origen 
	 * @param perCod
	 * @param isu
	 * @return
	 * @throws DatosException 
	 */
	public Boolean isPfsAccesible(String perCod,
			InterfaceSesionUsuario isu) throws DatosException {
		Boolean retorno = null;
		PersonaFisicaConsultas pfsCons = new PersonaFisicaConsultas(isu);
		String ret = pfsCons.isPfsAccesible(perCod,isu);
		if(ret != null){
			retorno = new Boolean(ret);
		}
		return retorno;
	}
	
	
	/**
	 * Método que se encarga de identificar si una persona es o no accesible
	 * desde la UBP origen 
	 * @param perTipDoc
	 * @param perNumDoc
	 * @param perLetDoc
	 * @param isu
	 * @return
	 * @throws DatosException 
	 */
	public Boolean isPfsAccesible(String perTipDoc, String perNumDoc, String perLetDoc,
			InterfaceSesionUsuario isu) throws DatosException {
		Boolean retorno = null;
		PersonaFisicaConsultas pfsCons = new PersonaFisicaConsultas(isu);
		String ret = pfsCons.isPfsAccesible(perTipDoc,perNumDoc,perLetDoc,isu);
		if(ret != null){
			retorno = new Boolean(ret);
		}
		return retorno;
	}
	
	
	/**
	 * Método que retorna el historial de tutores
	 * de colectivos protegidos de una PF
	 * @param perTipDoc
	 * @param perNumDoc
	 * @param perLetDoc
	 * @param dataInici
	 * @param dataFi
	 * @param iiu
	 * @return
	 * @throws DatosException 
	 */
	public List consultaHistorialsTutorColProt(String perTipDoc, String perNumDoc, String perLetDoc, String dataInici, String dataFi, InterfaceSesionUsuario iiu) throws DatosException {
		PersonaFisicaConsultas pfsCons = new PersonaFisicaConsultas(iiu);
		List historials = new ArrayList();	
		String per_cod = recuperaPerCod(perTipDoc, perNumDoc, perLetDoc, iiu);
		if(per_cod != null) {
			historials = pfsCons.consultaHistorialsTutorColProt(iiu, per_cod, dataInici, dataFi);
		}
		return historials;
	}
	
	

	/**
	 * Método que se encarga de decidir si la persona física
	 * cuyo código paso por parámetro se encuentra dentro
	 * de las autorizaciones del usuario que ha iniciado sesión 
	 * @param perCod
	 * @param isu
	 * @return
	 * @throws DatosException 
	 */
	public Boolean isPfsMevaTutoritzada(String perCod,InterfaceSesionUsuario  isu) throws DatosException {
		Boolean retorno = null;
		PersonaFisicaConsultas pfsCons = new PersonaFisicaConsultas(isu);
		String ret = pfsCons.isPfsMevaTutoritzada(perCod,null,isu);
		if(ret != null){
			retorno = new Boolean(ret);
		}
		return retorno;
	}
	
	public Boolean isPfsMevaTutoritzada(String perCod,String indProt,InterfaceSesionUsuario  isu) throws DatosException {
		Boolean retorno = null;
		PersonaFisicaConsultas pfsCons = new PersonaFisicaConsultas(isu);
		String ret = pfsCons.isPfsMevaTutoritzada(perCod,indProt,isu);
		if(ret != null){
			retorno = new Boolean(ret);
		}
		return retorno;
	}

} // END EJBFachadaPersonaFisicaEJB
