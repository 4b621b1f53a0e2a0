package net.zenremex.personaFisica;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;

import local.seguridad.InterfaceSesionUsuario;
import local.util.FactoriaConexiones;
import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.comunicaciones.SicasWatchDog;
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
import net.obj.InfoList;
import net.obj.InfoPfs;
import net.util.DeepClone;
import net.util.comunes.UtilesReglas;
import org.apache.log4j.Logger;

public class EJBFachadaPersonaFisicaEJB implements SessionBean
{

    Logger myLog = Logger.getLogger(this.getClass());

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

} // END EJBFachadaPersonaFisicaEJB
