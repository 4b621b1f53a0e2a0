package net.zenremex.personaFisica;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.ejb.SessionBean;

import local.seguridad.InterfaceSesionUsuario;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.comunicaciones.EquivalenciasSispeSicas;
import net.zenremex.demanda.EJBFachadaDemanda;
import net.zenremex.demanda.FactoriaDemanda;
import net.zenremex.personaFisica.agrupacion.interfaces.AgrupacionDAO;
import net.zenremex.personaFisica.agrupacion.interfaces.AgrupacionRemoto;
import net.zenremex.personaFisica.agrupacion.local.AgrupacionDAOImpl;
import net.zenremex.personaFisica.agrupacion.remoto.AgrupacionRemotoImpl;
import net.zenremex.personaFisica.local.PersonaFisica;
import net.zenremex.personaFisica.local.PersonaFisicaAltas;
import net.zenremex.personaFisica.local.PersonaFisicaConsultas;
import net.zenremex.personaFisica.util.UtilidadesDatos;
import net.obj.InfoAgrupacionPFS;
import net.obj.InfoDem;
import net.obj.InfoPfs;
import net.servidor.util.UtilsServidor;
import net.util.comunes.UtilesReglas;
import org.apache.log4j.Logger;

public class EJBFachadaPersonaFisicaEJB implements SessionBean {
    Logger myLog = Logger.getLogger(this.getClass());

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
}
