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

}
