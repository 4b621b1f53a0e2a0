package net.zenremex.personaFisica;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;

import local.seguridad.InterfaceSesionUsuario;
import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.comunicaciones.InterfaceServicioComunicaciones;
import net.zenremex.comunicaciones.SicasWatchDog;
import net.zenremex.personaFisica.local.PersonaFisicaAltas;
import net.zenremex.personaFisica.local.PersonaFisicaBorrados;
import net.zenremex.personaFisica.local.PersonaFisicaConsultas;
import net.zenremex.personaFisica.local.PersonaFisicaConsultasMasivas;
import net.zenremex.personaFisica.local.PersonaFisicaModificacion;
import net.zenremex.personaFisica.util.UtilidadesDatos;
import net.obj.InfoComunicaciones;
import net.obj.InfoPfs;
import net.obj.UtilesInfo;
import net.util.comunes.UtilesReglas;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class EJBFachadaPersonaFisicaEJB implements SessionBean {
    Logger myLog = Logger.getLogger(this.getClass());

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

    public List consultaPersonasDemandasAsociadas(InterfaceSesionUsuario isu) {
        List alresultado = null;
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
}
