package net.zenremex.personaFisica;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;

import local.seguridad.InterfaceSesionUsuario;

import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.clases.fecha.FechaException;
import net.zenremex.comunicaciones.EquivalenciasSispeSicas;
import net.zenremex.personaFisica.local.PersonaFisica;
import net.zenremex.personaFisica.local.PersonaFisicaAltas;
import net.zenremex.personaFisica.local.PersonaFisicaBorrados;
import net.zenremex.personaFisica.local.PersonaFisicaConsultas;
import net.zenremex.personaFisica.local.PersonaFisicaModificacion;
import net.zenremex.personaFisica.local.TablaHijaPFS;
import net.zenremex.personaFisica.util.CtesPersonaFisica;
import net.zenremex.personaFisica.util.UtilidadesDatos;
import net.obj.InfoPfs;
import net.obj.UtilesInfo;
import net.servidor.util.UtilsServidor;
import net.util.datos.DefaultFactoriaMap;
import net.util.eecc.UtilesPfs;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Clase Entidad que guarda los datos necesarios para una persona física.
 */
public class PersonaFisicaEntidad implements CtesPersonaFisica
{

	// Traza
	Logger myLog = Logger.getLogger(this.getClass());

	/* DATOS COMUNES */
	String per_cod;
	/**
	 * Level indicator loaded from IND_NIV_01. comprobacionNiveles and comprobacionNivelesInBound
	 * parse it with new Integer, so on those paths it must hold a decimal integer string. A null
	 * or non-numeric value raises NumberFormatException, which the callers' catch blocks turn into
	 * a generic DatosException.
	 */
	String ind_niv_01;
	String indicadorNivelEntidad;
	String per_tip_doc;
	String per_num_doc;
	String per_let_doc;
	String pai_cod;
	String per_nom;
	String per_ape_1;
	/**
	 * Like every Fecha field here, this is set only through rellenaFecha. rellenaFecha returns
	 * either the stored Fecha or a newly constructed one, so after a load the field is never null;
	 * an empty value is detected with esNulo rather than a null check.
	 */
	Fecha per_fec_nac;
	String sex_cod;
	/**
	 * Set from AUD_FEC. create places a new Fecha() under that key before copying, so a freshly
	 * created entity also has it. It is published as CAM_PFS_FEC_ULT_MOD without a null check.
	 */
	Fecha aud_fec;
	String aud_usr_id;
	String per_ape_2;
	String aud_cma_ori;

	private String pai_res_cod;
	private String per_sso_pro;
	private String per_sso_num;
	private String per_sso_dig;
	private String niv_aca_cod;
	private String via_res_cod;
	private String per_nom_via_res;
	private String per_num_via_res;
	private String bis_dup_res_cod;
	private String per_esc_res;
	private String per_pis_res;
	private String per_let_num_pue_res;
	private String mun_res_cod;
	private String cps_res_cod;
	private String dom_res_ext_1;
	private String dom_res_ext_2;
	private String cps_res_ext_cod;
	private String pai_not_cod;
	private String via_not_cod;
	private String per_nom_via_not;
	private String per_num_via_not;
	private String bis_dup_not;
	private String per_esc_not;
	private String per_pis_not;
	private String per_let_num_pue_not;
	private String mun_not_cod;
	private String cps_not_cod;
	private String dom_not_ext_1;
	private String dom_not_ext_2;
	private String cps_not_ext_cod;
	private String per_tlf_con;
	private String per_cor_ele;
	/**
	 * Published as CAM_PFS_DAT_VAL_COR_ELE. modificaPfsInBound clears that key in the map it
	 * writes whenever UtilesPfs.borraFechaValEmail reports that the incoming email differs from
	 * per_cor_ele in the way that helper checks.
	 */
	private Fecha ccaa_per_dat_val_cor_ele;
	private String per_con_pol;
	private String per_con_tgs;
	private String per_con_ubi_his;
	private String per_reg_int;
	/**
	 * Only whether this is null matters to validaBloqueigAgrupacio: any non-null value, including
	 * an empty string, makes CAM_PFS_IND_AGRU "S".
	 */
	private String per_num_ult_agr;
	private Fecha per_fec_min_ind;
	private String per_gra_min;
	private Fecha per_dis_fec_fin;

	/* DATOS ESPECÍFCOS DE CCAA */
	private String ccaa_mod_id;
	private String ccaa_per_num_afi;
	private String ccaa_per_caf;
	private String ccaa_per_loc_res_cod;
	private String ccaa_per_ent_res_cod;
	private String ccaa_per_loc_not_cod;
	private Fecha ccaa_per_fec_cad_dom_not;
	private Fecha ccaa_per_fec_act_dom_not;
	private String ccaa_per_men_tlf1;
	private String per_tlf_con_2;
	private String ccaa_per_men_tlf2;
	private String per_tlf_con_3;
	private String ccaa_per_men_tlf3;
	private String per_tlf_con_4;
	private String ccaa_per_men_tlf4;
	private String ccaa_per_sms;
	private Fecha ccaa_per_dat_val_sms;
	private String ccaa_per_mit_com_pre;
	private String ccaa_per_idi_com;
	private String ccaa_div_fun;
	/* DATOS DE AUTORIZACIÓN ADMINISTRATIVA */
	private String per_aut_adm_cod;
	private String ccaa_per_aut_adm_num;
	private Fecha per_aut_adm_fec_fin;
	private Fecha ccaa_per_aut_adm_fec_pre_ren;
	private Fecha per_aut_adm_fec_sol_ren;
	private String per_aut_adm_amb_cma;
	private String per_aut_adm_sec;
	private String per_aut_adm_ocu;
	private String per_aut_adm_amb_prv;
	private String per_aut_adm_amb_isl;
	private String per_aut_adm_amb_ent;
	private String per_aut_adm_amb_mun;
	private String ccaa_per_est_civ;
	private String ccaa_per_car_fam_ind;
	private String ccaa_per_car_fam_des;
	private String ccaa_per_avi_dis_ind;

	private String per_cla_acc_int;
	/**
	 * getActiva and compruebaDesactivacion call esNulo on this without a null check, so a
	 * non-empty value means the person is deactivated. activaPersonaFisica sends CAM_PFS_FEC_DES
	 * as null before the update and then reloads this field.
	 */
	private Fecha per_fec_des;
	private String ccaa_per_ent_not_cod;
	private String per_apd_not;
	private String per_apd_cp_not;
	private String per_apd_mun_not;
	
	private String per_ind_con;
	private Fecha per_fec_ini_con;
	private String ccaa_uag_act_con;
	
	// Condiciones especiales.
	private List condicionesEspeciales = null;
	// Idiomas
	private List llenguatges = null;
	private String per_ind_con_esp;
	private Fecha per_fec_ini_con_esp;
	private Fecha per_fec_rea_con_esp;
	
	
	/* DATOS DE HISTORICO */
	private String hist_per_tip_doc;
	private String hist_per_num_doc;
	private String hist_per_let_doc;
	private String hist_pai_cod;
	/**
	 * Stored as the raw String from CAM_PFS_FEC_AUD, not as a Fecha. getPersonaFisicaCompleta
	 * converts it only when it is non-null, to decide whether the previous document identifiers
	 * are still shown.
	 */
	private String hist_aud_fec;
	/** Tipo de procedencia. */
	public String  procedencia    = "PROCEDENCIA_CCAA";
	/**
	 * The "S" default applies only until the first load. rellenaDatosIniciales overwrites it with
	 * CAM_PFS_DEM_PROP even when that key is missing, which leaves it null.
	 */
	private String ccaa_per_dem_pro= "S";
	private String ccaa_per_ind_con;
	/**
	 * validaBloqueigAgrupacio compares this with "S" ignoring case: "s" or "S" adds the
	 * PFS_BLOQUEADA_AGRUPACION error to every map the getters build.
	 */
	private String per_ind_blo_agr;
	/**
	 * modificaPfsInBound writes "1" to the matching CAM_PFS_COR_ELE_NO_INF key when the merged
	 * email is null or empty.
	 */
	private String per_cor_ele_no_inf;
	
	// DATOS DE PFS
	private Fecha ccaa_per_rg_fec_sol;
	private Fecha ccaa_per_rg_fec_apr;
	private String ccaa_per_rg_mot_apr;
	private Fecha ccaa_per_rg_fec_fin;
	private String ccaa_per_rg_mot_fin;
	private Fecha ccaa_per_rg_fec_den;
	private String ccaa_per_rg_mot_den;
	private Fecha ccaa_per_rg_fec_des;
	private String ccaa_per_rg_mot_des;
	private Fecha ccaa_per_rg_fec_pos_res;
	private String ccaa_per_rg_pos_res;
	private Fecha ccaa_per_rg_fec_res;
	private String ccaa_per_rg_res;
	private String ccaa_per_rg_tip_no_soc;
	/**
	 * This field and the two after it are published only by getPersonaFisicaCompleta.
	 */
	private String ccaa_per_nom_sen;
	private String ccaa_sex_sen_cod;
	private String ccaa_per_nom_vis;
	
	
	/**
	 * Leaves every field null apart from procedencia and ccaa_per_dem_pro. Getters that call
	 * fechaAString on an unguarded Fecha field need the entity to be filled first, by create or by
	 * one of the loading constructors.
	 */
	public PersonaFisicaEntidad()
	{

	}

	/**
	 * Construye una Persona Física. Utiliza el tipo, número y letra de documento para buscar el per_cod.
	 * 
	 * @param tipo
	 *            Tipo de documento.
	 * @param numero
	 *            Número de documento.
	 * @param letra
	 *            Letra de documento.
	 * @param isu
	 *            Sesión de usuario.
	 * @exception FinderException
	 *                Si se produce algún error al buscar la persona física.
	 */
	public PersonaFisicaEntidad(String tipo, String numero, String letra, InterfaceSesionUsuario isu)
			throws FinderException
	{

		// correcto records only a failure while closing the connection. Lookup failures leave
		// through construyePFS's FinderException or through the DatosException catch below.
		Connection con = null;
		boolean correcto = true;
		try
		{
			con = getConnection(isu);
			construyePFS(con, tipo, numero, letra);
		}
		catch (DatosException de)
		{
			// Only getConnection can throw DatosException inside this try, because construyePFS
			// converts its own DatosException into FinderException.
			if (myLog.isEnabledFor(org.apache.log4j.Level.ERROR))
			{
				myLog.error("Error datos en PFS(1):" + tipo + numero + letra, de);
			}

			throw new FinderException(de.getMensaje());
		}
		finally
		{
			try
			{
				// con is still null when getConnection has thrown, and in that case nothing is
				// closed.
				if (con != null)
					closeConnection(con, isu);
			}
			catch (Exception e)
			{
				correcto = false;
				if (myLog.isEnabledFor(org.apache.log4j.Level.ERROR))
				{
					myLog.error("Error datos en PFS(2):" + tipo + numero + letra, e);
				}

			}
		}
		// A close failure after a successful load still fails the constructor, so the caller never
		// receives an entity whose connection could not be released. If construyePFS has already
		// thrown, that exception propagates and this check is never reached.
		if (!correcto)
		{

			throw new FinderException("SQL_EXCEPTION");

		}

	}

	/**
	 * Construye una Persona Física con la conexion y el tipo,numero y letra del documento de esa persona
	 * 
	 * @param con
	 * @param tipo
	 * @param numero
	 * @param letra
	 * @throws FinderException
	 */
	public PersonaFisicaEntidad(Connection con, String tipo, String numero, String letra) throws FinderException
	{

		// The caller owns con. Nothing here closes it or maps errors: construyePFS's
		// FinderException reaches the caller directly.
		construyePFS(con, tipo, numero, letra);

	}

	/**
	 * Construye una Persona Física. Utilizando el codigo de la PFS .
	 * 
	 * @param key
	 *            Clave primaria
	 * 
	 * @param isu
	 *            Sesión de usuario.
	 * @exception FinderException
	 *                Si se produce algún error al buscar la persona física.
	 */
	public PersonaFisicaEntidad(EJBPersonaFisicaPK key, InterfaceSesionUsuario isu) throws FinderException
	{
		// Unlike the document-based constructor, this one treats a close failure as harmless. The
		// failure is logged only at debug level, and the entity is still returned once
		// cargaDatosIniciales has succeeded.
		Connection con = null;
		try
		{
			con = getConnection(isu);

			// Fills every field from the row identified by key.per_cod. A DatosException from the
			// connection or the load is rethrown below as FinderException with the
			// DatosException's getMensaje text.
			cargaDatosIniciales(con, key);

		}
		catch (DatosException de)
		{
			if (myLog.isEnabledFor(org.apache.log4j.Level.ERROR))
				myLog.error("Error datos en PFS", de);
			throw new FinderException(de.getMensaje());
		}
		finally
		{
			try
			{
				// Runs even when getConnection failed and con is still null. Any exception from
				// that call is swallowed in the catch that follows.
				closeConnection(con, isu);
			}
			catch (Exception e)
			{
				if (myLog.isDebugEnabled())
					myLog.debug(this.getClass().getName() + "| " + e.getMessage());
			}

		}

	}

	/**
	 * Wraps the connection-taking overload in a transactional connection from getConnectionTX and
	 * closes it afterwards.
	 */
	public void create(InterfaceSesionUsuario isu, InfoPfs datos) throws javax.ejb.CreateException
	{
		Connection con = null;
		boolean correcto = true;
		try
		{
			con = getConnectionTX(isu);
			// The overload wraps every failure of its own in CreateException, so the
			// DatosException caught below can only come from getConnectionTX.
			create(isu, con, datos);
		}
		catch (DatosException de)
		{
			if (myLog.isEnabledFor(org.apache.log4j.Level.ERROR))
				myLog.error("Error en creación de PFS:" + obtDescripcionIdPfs(datos) + " - error: " + de.getMensaje());

			CreateException ce = new CreateException(de.getMessage());
			throw ce;
		}
		finally
		{
			try
			{
				// A close failure is logged but does not undo or fail the creation, because the
				// inserts have already been issued on con.
				if (con != null)
					closeConnection(con, isu);
			}
			catch (Exception e)
			{
				myLog.error("Error datos en creación de PFS:" + obtDescripcionIdPfs(datos) + " - error: "
						+ e.getMessage());
			}

		}
		if (!correcto)
		{

			throw new CreateException("SQL_EXCEPTION");

		}
	}

	/**
	 * Works on a connection owned by the caller, which must commit or close it. Steps run in this
	 * order: main insert, special conditions, languages, history, identifier lookup, field copy.
	 * Each later step needs the per_cod that the main insert returns.
	 */
	public void create(InterfaceSesionUsuario isu, Connection con, InfoPfs datos) throws javax.ejb.CreateException
	{

		try
		{
			if (myLog.isDebugEnabled())
				myLog.debug("DATOS A INSERTAR " + datos);
			// Se da de alta en la tabla principal de persona fisica
			PersonaFisicaAltas alta = new PersonaFisicaAltas(isu);

			// Clase auxiliar para darse de alta el las tablas hijas
			TablaHijaPFS tablaHijaPFS = TablaHijaPFS.getInstancia();
			// Audit data comes from the personaFisica.util UtilidadesDatos here. The modify paths
			// build theirs through rellenarAuditoria, which uses the demanda package's
			// UtilidadesDatos.
			HashMap auditoria = null;

			// Datos de auditoría
			UtilidadesDatos util = UtilidadesDatos.getInstancia();
			auditoria = util.rellenarAuditoria(isu);

			/* Lista con los criterios especiales */
			this.condicionesEspeciales = datos.getCondicionesEspeciales();

			if (myLog.isDebugEnabled())
				myLog.debug("create::Los colectivos protegidos a insertar son = " + this.condicionesEspeciales);
			// altaPersonaFisica returns the generated key. It must be stored before the
			// child-table calls, which receive per_cod as the parent key.
			per_cod = alta.altaPersonaFisica(con, datos);
			if (myLog.isDebugEnabled())
				myLog.debug("create::Tabla principal insertada");

			// The list TablaHijaPFS returns replaces the one taken from datos.
			// rellenaDatosIniciales later rebuilds condicionesEspeciales from datos'
			// AGR_PFS_COL_PRO entry anyway.
			condicionesEspeciales = tablaHijaPFS.tratarCondionesEspeciales(condicionesEspeciales, auditoria, per_cod,
					con, isu);
			if (myLog.isDebugEnabled())
				myLog.debug("create::Colectivos insertados");
			if (myLog.isDebugEnabled())
				myLog.debug("LA CLAVE PER_COD OBTENIDA ES = " + this.per_cod);

			// Idiomas
			String indicadorDiversitat =  (String)datos.get("CAM_ATENCIO_DIVERSITAT");
			// Languages are written only when CAM_ATENCIO_DIVERSITAT is exactly "S". Case matters,
			// so "s" skips the step, as do null and any other value.
			if (indicadorDiversitat != null && indicadorDiversitat.equals("S"))
			  llenguatges= tablaHijaPFS.tractarLlenguatges((List)datos.get("AGR_PFS_SORD_MUTS"), auditoria, per_cod, con, isu, indicadorDiversitat);
			
			// Historial de acciones
			alta.altaHistorialTipoAcciones(con, per_cod, "01");

			//Consulta de identificador antiguo a partir del per_cod
			PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
			// rellenaDatosIniciales reads the entity back from this same map, so the new key and
			// an audit date must be in it. AUD_FEC is stored as a Fecha object, which rellenaFecha
			// returns without parsing.
			datos.put("CAM_PFS_COD", per_cod);
			datos.put("AUD_FEC",new Fecha());
			// Receives datos so the lookup can add to it before the fields are copied.
			// cargaDatosIniciales makes the same call with an empty first argument.
			consulta.consultaIdentificadorAntiguo(con, "", per_cod, datos);
			
			// The fields come from the input map as enriched above, not from a fresh read of the
			// inserted row.
			rellenaDatosIniciales(datos);
		}
		catch (Exception e)
		{
			if (myLog.isEnabledFor(org.apache.log4j.Level.ERROR))
				myLog.error("Error en creación de PFS:" + obtDescripcionIdPfs(datos) + " - error: " + e.getMessage());

			// The CreateException keeps the original message and copies the cause's stack trace,
			// so logs point at the failing helper rather than at this line.
			CreateException ce = new CreateException(e.getMessage());
			ce.setStackTrace(e.getStackTrace());
			throw ce;
		}
	}

	/**
	 * Devuelve un mapa de datos comunes a CCAA
	 * 
	 * @param isu
	 *            Sesión de usuario.
	 * @return HashMap con los datos de la persona física. Las claves utilizadas son las siguientes:
	 *         <ul>
	 *         <li>per_cod = CAM_PFS_COD
	 *         <li>ind_niv_01 = IND_NIV_01
	 *         <li>per_tip_doc = CAM_PFS_TIP_DOC
	 *         <li>per_num_doc = CAM_PFS_NUM_DOC
	 *         <li>per_let_doc = CAM_PFS_LET_DOC
	 *         <li>pai_cod = CAM_PFS_NAC
	 *         <li>pai_res_cod = CAM_PFS_PAI_RES
	 *         <li>per_nom = CAM_PFS_NOM
	 *         <li>per_ape_1 = CAM_PFS_APE_1
	 *         <li>per_fec_nac = CAM_PFS_FEC_NAC
	 *         <li>sex_cod = CAM_PFS_SEX
	 *         <li>per_ape_2 = CAM_PFS_APE_2
	 *         <li>per_sso_pro = CAM_PFS_SSO_PRO
	 *         <li>via_res_cod = CAM_PFS_TIP_VIA_RES
	 *         <li>per_nom_via_res = CAM_PFS_NOM_VIA_RES
	 *         <li>per_num_via_res = CAM_PFS_NUM_VIA_RES
	 *         <li>bis_dup_res_cod = CAM_PFS_BIS_DUP_RES
	 *         <li>per_esc_res = CAM_PFS_ESC_RES
	 *         <li>per_pis_res = CAM_PFS_PIS_RES
	 *         <li>per_let_num_pue_res = CAM_PFS_LET_NUM_PUE_RES
	 *         <li>mun_res_cod = CAM_PFS_MUN_RES
	 *         <li>cps_res_cod = CAM_PFS_CPS_RES
	 *         <li>dom_res_ext_1 = CAM_PFS_DOM_RES_EXT_1
	 *         <li>dom_res_ext_2 = CAM_PFS_DOM_RES_EXT_2
	 *         <li>cps_res_ext_cod = CAM_PFS_CPS_RES_EXT
	 *         <li>pai_not_cod = CAM_PFS_PAI_NOT
	 *         <li>via_not_cod = CAM_PFS_TIP_VIA_NOT
	 *         <li>per_nom_via_not = CAM_PFS_NOM_VIA_NOT
	 *         <li>per_num_via_not = CAM_PFS_NUM_VIA_NOT
	 *         <li>bis_dup_not = CAM_PFS_BIS_DUP_NOT
	 *         <li>per_esc_not = CAM_PFS_ESC_NOT
	 *         <li>per_pis_not = CAM_PFS_PIS_NOT
	 *         <li>per_let_num_pue_not = CAM_PFS_LET_NUM_PUE_NOT
	 *         <li>mun_not_cod = CAM_PFS_MUN_NOT
	 *         <li>cps_not_cod = CAM_PFS_CPS_NOT
	 *         <li>per_apd_not = CAM_PFS_AP_CORREOS
	 *         <li>per_apd_cp_not = CAM_PFS_CP_APD_NOT
	 *         <li>per_apd_mun_not = CAM_PFS_MUN_APD_NOT
	 *         <li>dom_not_ext_1 = CAM_PFS_DOM_NOT_EXT_1
	 *         <li>dom_not_ext_2 = CAM_PFS_DOM_NOT_EXT_2
	 *         <li>cps_not_ext_cod = CAM_PFS_CPS_NOT_EXT
	 *         <li>per_tlf_con = CAM_PFS_TLF_CON_1
	 *         <li>per_cor_ele = CAM_PFS_COR_ELE
	 *         <li>per_con_pol = CAM_PFS_CON_POL
	 *         <li>per_con_tgs = CAM_PFS_CON_TGS
	 *         <li>per_con_ubi_his = CAM_PFS_UBI_HIS_DEM
	 *         <li>per_reg_int = CAM_PFS_REG_DAT_INT
	 *         <li>per_num_ult_agr = CAM_PFS_NUM_ULT_AGR
	 *         <li>per_fec_min_ind = CAM_PFS_FEC_IND_MIN
	 *         <li>per_gra_min = CAM_PFS_GRA_MIN
	 *         <li>per_dis_fec_fin = CAM_PFS_FEC_FIN_DIS
	 *         <li>per_cla_acc_int = CAM_PFS_CLA_ACC_DAT_INT
	 *         </ul>
	 * @exception DatosException
	 *                Si se produce algún error a la hora de obtener los datos.
	 */
	public InfoPfs getDatosComunes(InterfaceSesionUsuario isu) throws DatosException
	{
		// Builds the map that compruebaCambiosDatosSispe uses as its baseline and that
		// cambioIdentificadorInBound overlays with incoming data. Any key added or renamed here
		// changes what those comparisons see.
		InfoPfs devolucion = new InfoPfs();
		devolucion.setInterfaceTV(isu);
		   
		try
		{
			devolucion.put("PROCEDENCIA", 				this.procedencia);
			devolucion.put("CAM_PFS_COD", 			    this.per_cod);
			devolucion.put("IND_NIV_01", 				this.ind_niv_01);
			devolucion.put("CAM_PFS_TIP_DOC", 			this.per_tip_doc);
			devolucion.put("CAM_PFS_NUM_DOC", 			this.per_num_doc);
			devolucion.put("CAM_PFS_LET_DOC", 			this.per_let_doc);
			devolucion.put("CAM_PFS_NAC", 				this.pai_cod);
			devolucion.put("CAM_PFS_NOM", 				this.per_nom);
			devolucion.put("CAM_PFS_APE_1", 			this.per_ape_1);
			// The null branch only matters for an entity that was never loaded, because
			// rellenaFecha never stores null. When the value is null, the key is still written so
			// that callers can tell an absent date from an absent key.
			if (per_fec_nac!=null){
				devolucion.put("CAM_PFS_FEC_NAC",  		per_fec_nac.fechaAString());
			}else{
				devolucion.put("CAM_PFS_FEC_NAC", 		null);
			}
			devolucion.put("CAM_PFS_SEX", 				this.sex_cod);
			devolucion.put("CAM_PFS_APE_2", 			this.per_ape_2);
			devolucion.put("CAM_PFS_PAI_RES", 			this.pai_res_cod);
			devolucion.put("CAM_PFS_SSO_PRO", 			this.per_sso_pro);
			devolucion.put("CAM_PFS_SSO_NUM", 			this.per_sso_num);
			devolucion.put("CAM_PFS_SSO_DIG", 			this.per_sso_dig);
			devolucion.put("CAM_PFS_NIV_ACA", 			this.niv_aca_cod);
			devolucion.put("CAM_PFS_TIP_VIA_RES", 		this.via_res_cod);
			devolucion.put("CAM_PFS_NOM_VIA_RES", 		this.per_nom_via_res);
			devolucion.put("CAM_PFS_NUM_VIA_RES", 		this.per_num_via_res);
			devolucion.put("CAM_PFS_BIS_DUP_RES", 		this.bis_dup_res_cod);
			devolucion.put("CAM_PFS_ESC_RES", 			this.per_esc_res);
			devolucion.put("CAM_PFS_PIS_RES", 			this.per_pis_res);
			devolucion.put("CAM_PFS_LET_NUM_PUE_RES", 	this.per_let_num_pue_res);
			devolucion.put("CAM_PFS_MUN_RES", 			this.mun_res_cod);
			devolucion.put("CAM_PFS_CPS_RES", 			this.cps_res_cod);
			devolucion.put("CAM_PFS_DOM_RES_EXT_1", 	this.dom_res_ext_1);
			devolucion.put("CAM_PFS_DOM_RES_EXT_2", 	this.dom_res_ext_2);
			devolucion.put("CAM_PFS_CPS_RES_EXT", 		this.cps_res_ext_cod);
			devolucion.put("CAM_PFS_PAI_NOT", 			this.pai_not_cod);
			devolucion.put("CAM_PFS_TIP_VIA_NOT", 		this.via_not_cod);
			devolucion.put("CAM_PFS_NOM_VIA_NOT", 		this.per_nom_via_not);
			devolucion.put("CAM_PFS_NUM_VIA_NOT", 		this.per_num_via_not);
			devolucion.put("CAM_PFS_BIS_DUP_NOT", 		this.bis_dup_not);
			devolucion.put("CAM_PFS_ESC_NOT", 			this.per_esc_not);
			devolucion.put("CAM_PFS_PIS_NOT", 			this.per_pis_not);
			devolucion.put("CAM_PFS_LET_NUM_PUE_NOT", 	this.per_let_num_pue_not);
			devolucion.put("CAM_PFS_MUN_NOT", 			this.mun_not_cod);
			devolucion.put("CAM_PFS_CPS_NOT", 			this.cps_not_cod);			
			devolucion.put("CAM_PFS_AP_CORREOS",		this.per_apd_not); 
			devolucion.put("CAM_PFS_CP_APD_NOT",		this.per_apd_cp_not);  
			devolucion.put("CAM_PFS_MUN_APD_NOT",		this.per_apd_mun_not); 
			devolucion.put("CAM_PFS_DOM_NOT_EXT_1", 	this.dom_not_ext_1);
			devolucion.put("CAM_PFS_DOM_NOT_EXT_2", 	this.dom_not_ext_2);
			devolucion.put("CAM_PFS_CPS_NOT_EXT", 		this.cps_not_ext_cod);
			devolucion.put("CAM_PFS_TLF_CON_1", 		this.per_tlf_con);
			devolucion.put("CAM_PFS_TLF_CON_2", 		this.per_tlf_con_2);
			devolucion.put("CAM_PFS_TLF_CON_3", 		this.per_tlf_con_3);
			devolucion.put("CAM_PFS_TLF_CON_4", 		this.per_tlf_con_4);
			devolucion.put("CAM_PFS_COR_ELE", 			this.per_cor_ele);
			devolucion.put("CAM_PFS_CON_POL", 			this.per_con_pol);
			devolucion.put("CAM_PFS_CON_TGS", 			this.per_con_tgs);
			devolucion.put("CAM_PFS_UBI_HIS_DEM", 		this.per_con_ubi_his);
			devolucion.put("CAM_PFS_REG_DAT_INT", 		this.per_reg_int);
			devolucion.put("CAM_PFS_NUM_ULT_AGR", 		this.per_num_ult_agr);
			if (per_fec_min_ind!=null){
				devolucion.put("CAM_PFS_FEC_IND_MIN",  		per_fec_min_ind.fechaAString());
			}else{
				devolucion.put("CAM_PFS_FEC_IND_MIN", 		null);
			}
			devolucion.put("CAM_PFS_GRA_MIN", 			this.per_gra_min);
			if (per_dis_fec_fin!=null){
				devolucion.put("CAM_PFS_FEC_FIN_DIS",  		per_dis_fec_fin.fechaAString());
			}else{
				devolucion.put("CAM_PFS_FEC_FIN_DIS", 		null);
			}
			devolucion.put("CAM_PFS_CLA_ACC_DAT_INT", 	this.per_cla_acc_int);	
			devolucion.put("CAM_PFS_TIP_AUT_ADM",       this.per_aut_adm_cod);
			if (per_aut_adm_fec_fin!=null){
				devolucion.put("CAM_PFS_FEC_CAD_AUT_ADM",  	per_aut_adm_fec_fin.fechaAString());
			}else{
				devolucion.put("CAM_PFS_FEC_CAD_AUT_ADM", 	null);
			}
			devolucion.put("CAM_PFS_SEC_AUT_ADM",       this.per_aut_adm_sec);
			devolucion.put("CAM_PFS_AUT_AMB_TER_PRO",   this.per_aut_adm_amb_prv); 
			devolucion.put("CAM_PFS_AUT_AMB_TER_MUN",   this.per_aut_adm_amb_mun);
			devolucion.put("CAM_PFS_AUT_AMB_TER_ISL",   this.per_aut_adm_amb_isl);
			devolucion.put("CAM_PFS_AUT_AMB_TER_COM",   this.per_aut_adm_amb_ent);
			// Formatted without a null check, like the CAM_PFS_RG_* dates further down. This
			// relies on the entity having been filled by rellenaDatosIniciales.
			devolucion.put("CAM_PFS_FEC_SOL_REN_AUT_ADM",this.per_aut_adm_fec_sol_ren.fechaAString());
			devolucion.put("CAM_PFS_CA_AUT_ADM",         this.per_aut_adm_amb_cma);
			
			/* CCAA CONFIDENCIAL */
			devolucion.put("CAM_PFS_IND_CONF",           this.per_ind_con);
			if (per_fec_ini_con!=null)
				devolucion.put("CAM_PFS_FEC_IND_CONF",       this.per_fec_ini_con.fechaAString());
			else
				devolucion.put("CAM_PFS_FEC_IND_CONF",       null);
						
			/*
			 * CCAA
			 */
			devolucion.setCondicionesEspeciales(condicionesEspeciales);
			
			// Idiomas
			devolucion.setLlenguatges(llenguatges);
			devolucion.put("CAM_PFS_IND_BLOQ_AGR",        this.per_ind_blo_agr);                    
			devolucion.put("CAM_PFS_COR_ELE_NO_INF",      this.per_cor_ele_no_inf);
			
			devolucion.put("CAM_PFS_RG_FEC_SOL",           this.ccaa_per_rg_fec_sol.fechaAString());
			devolucion.put("CAM_PFS_RG_FEC_APR",           this.ccaa_per_rg_fec_apr.fechaAString());
			devolucion.put("CAM_PFS_RG_MOT_APR",           this.ccaa_per_rg_mot_apr);
			devolucion.put("CAM_PFS_RG_FEC_FIN",           this.ccaa_per_rg_fec_fin.fechaAString());
			devolucion.put("CAM_PFS_RG_MOT_FIN",           this.ccaa_per_rg_mot_fin);
			devolucion.put("CAM_PFS_RG_FEC_DEN",           this.ccaa_per_rg_fec_den.fechaAString());
			devolucion.put("CAM_PFS_RG_MOT_DEN",           this.ccaa_per_rg_mot_den);
			devolucion.put("CAM_PFS_RG_FEC_DES",           this.ccaa_per_rg_fec_des.fechaAString());
			devolucion.put("CAM_PFS_RG_MOT_DES",           this.ccaa_per_rg_mot_des);
			devolucion.put("CAM_PFS_RG_FEC_POS_RES",       this.ccaa_per_rg_fec_pos_res.fechaAString());
			devolucion.put("CAM_PFS_RG_POS_RES",           this.ccaa_per_rg_pos_res);
			devolucion.put("CAM_PFS_RG_FEC_RES",           this.ccaa_per_rg_fec_res.fechaAString());
			devolucion.put("CAM_PFS_RG_RES",               this.ccaa_per_rg_res);
			devolucion.put("CAM_PFS_RG_TIP_NO_SOC",        this.ccaa_per_rg_tip_no_soc);

			
			// Run last so that CAM_PFS_IND_AGRU is always present and the blocking error is
			// attached to the finished map.
			validaBloqueigAgrupacio(devolucion);
			
		}
		catch (FechaException fe)
		{
			// Only date formatting can fail here. The FechaException is replaced by a generic
			// DatosException, and its details reach the log only at debug level.
			throw tratarFechaException(fe);
		}

		return devolucion;
	}

	/**
	 * 
	 * Devuelve un mapa de datos específicos de CCAA
	 * 
	 * @param isu
	 *            Sesión de usuario.
	 * @return HashMap con los datos de la persona física. Las claves utilizadas son las siguientes:
	 *         <ul>
	 *         <li>ccaa_mod_id = CAM_PFS_COD_MOD
	 *         <li>ccaa_per_num_afi = CAM_PFS_NUM_AFI_OTR_MUT
	 *         <li>ccaa_per_caf = CAM_PFS_CAF
	 *         <li>ccaa_per_loc_res_cod = CAM_PFS_LOC_RES
	 *         <li>ccaa_per_ent_res_cod = CAM_PFS_ENT_SNG_RES
	 *         <li>ccaa_per_loc_not_cod = CAM_PFS_LOC_NOT
	 *         <li>ccaa_per_fec_cad_dom_not = CAM_PFS_FEC_CAD_DOM_NOT
	 *         <li>ccaa_per_fec_act_dom_not = CAM_PFS_FEC_ACT_DOM_NOT
	 *         <li>ccaa_per_men_tlf1 = CAM_PFS_IND_MEN_TLF_1
	 *         <li>ccaa_per_men_tlf2 = CAM_PFS_IND_MEN_TLF_2
	 *         <li>ccaa_per_men_tlf3 = CAM_PFS_IND_MEN_TLF_3
	 *         <li>ccaa_per_men_tlf4 = CAM_PFS_IND_MEN_TLF_4
	 *         <li>ccaa_per_idi_com = CAM_PFS_IDI_COM
	 *         <li>ccaa_div_fun = CAM_ATENCIO_DIVERSITAT
	 *         <li>ccaa_per_aut_adm_num= CAM_PFS_NUM_AUT_ADM
	 *         <li>ccaa_per_aut_adm_fec_pre_ren= CAM_PFS_FEC_PRE_REN_AUT_ADM
	 *         <li>per_aut_adm_ocu= CAM_PFS_OCU_AUT_ADM
	 *         <li>ccaa_per_est_civ= CAM_PFS_EST_CIV
	 *         <li>ccaa_per_car_fam_ind= CAM_PFS_IND_CAR_FAM
	 *         <li>ccaa_per_car_fam_des= CAM_PFS_DES_CAR_FAM
	 *         <li>ccaa_per_avi_dis_ind= CAM_PFS_IND_AVI_DEM_DIS_IMP
	 *         </ul>
	 * @exception DatosException
	 *                Si se produce algún error a la hora de obtener los datos.
	 */
	public InfoPfs getDatosPropios(InterfaceSesionUsuario isu) throws DatosException
	{
		   
		// Returns the fields specific to this side, plus CAM_PFS_COD and PROCEDENCIA.
		// modificaPfsInBound uses this map as the base onto which incoming data is merged, so
		// every key put here is written back on that path unless the input overrides it.
		InfoPfs devolucion = new InfoPfs();
		devolucion.setInterfaceTV(isu);
		try
		{
			devolucion.put("CAM_PFS_COD", 				this.per_cod);
			devolucion.put("PROCEDENCIA", 				this.procedencia);
			devolucion.put("CAM_PFS_COD_MOD", 			this.ccaa_mod_id);
			devolucion.put("CAM_PFS_NUM_AFI_OTR_MUT", 	this.ccaa_per_num_afi);
			devolucion.put("CAM_PFS_CAF", 				this.ccaa_per_caf);
			devolucion.put("CAM_PFS_LOC_RES", 			this.ccaa_per_loc_res_cod);
			devolucion.put("CAM_PFS_ENT_SNG_RES", 		this.ccaa_per_ent_res_cod);
			devolucion.put("CAM_PFS_LOC_NOT", 			this.ccaa_per_loc_not_cod);
			if(ccaa_per_fec_cad_dom_not!=null)
				devolucion.put("CAM_PFS_FEC_CAD_DOM_NOT", 	this.ccaa_per_fec_cad_dom_not.fechaAString());
			else
				devolucion.put("CAM_PFS_FEC_CAD_DOM_NOT",   null);
			if(ccaa_per_fec_act_dom_not!=null)
				devolucion.put("CAM_PFS_FEC_ACT_DOM_NOT", 	this.ccaa_per_fec_act_dom_not.fechaAString());
			else
				devolucion.put("CAM_PFS_FEC_ACT_DOM_NOT",   null);
			devolucion.put("CAM_PFS_IND_MEN_TLF_1", 	this.ccaa_per_men_tlf1);
			devolucion.put("CAM_PFS_IND_MEN_TLF_2", 	this.ccaa_per_men_tlf2);
			devolucion.put("CAM_PFS_IND_MEN_TLF_4", 	this.ccaa_per_men_tlf4);
			devolucion.put("CAM_PFS_IND_MEN_TLF_3", 	this.ccaa_per_men_tlf3);
			devolucion.put("CAM_PFS_IDI_COM", 			this.ccaa_per_idi_com);
			devolucion.put("CAM_ATENCIO_DIVERSITAT", 	this.ccaa_div_fun);
			devolucion.put("CAM_PFS_NUM_AUT_ADM",       this.ccaa_per_aut_adm_num);
			devolucion.put("CAM_PFS_OCU_AUT_ADM",       this.per_aut_adm_ocu);
			devolucion.put("CAM_PFS_EST_CIV",           this.ccaa_per_est_civ);
		    devolucion.put("CAM_PFS_IND_CAR_FAM",       this.ccaa_per_car_fam_ind);
			devolucion.put("CAM_PFS_DES_CAR_FAM",       this.ccaa_per_car_fam_des);
			devolucion.put("CAM_PFS_IND_AVI_DEM_DIS_IMP",this.ccaa_per_avi_dis_ind);
			devolucion.put("CAM_PFS_ENT_SNG_NOT",       this.ccaa_per_ent_not_cod);
			if (per_fec_des!=null){
				devolucion.put("CAM_PFS_FEC_DES",  		per_fec_des.fechaAString());
			}else{
				devolucion.put("CAM_PFS_FEC_DES", 		null);
			}
			// Unguarded, unlike the dates around it, so it depends on the entity having been
			// loaded.
			devolucion.put("CAM_PFS_FEC_PRE_REN_AUT_ADM",this.ccaa_per_aut_adm_fec_pre_ren.fechaAString());
			devolucion.put("CAM_PFS_UAG_ACT_CONF",		this.ccaa_uag_act_con);
			if(ccaa_per_dat_val_cor_ele!=null)
				devolucion.put("CAM_PFS_DAT_VAL_COR_ELE",	this.ccaa_per_dat_val_cor_ele.fechaAString());
			else
				devolucion.put("CAM_PFS_DAT_VAL_COR_ELE",	null);
			if(ccaa_per_dat_val_sms!=null)
				devolucion.put("CAM_PFS_DAT_VAL_SMS",	this.ccaa_per_dat_val_sms.fechaAString());
			else
				devolucion.put("CAM_PFS_DAT_VAL_SMS",	null);
			devolucion.put("CAM_PFS_MIT_COM_PRF",		this.ccaa_per_mit_com_pre);
			devolucion.put("CAM_PFS_SMS",				this.ccaa_per_sms);
			
			validaBloqueigAgrupacio(devolucion);
			
		}
		catch (FechaException fe)
		{
			throw tratarFechaException(fe);
		}

		return devolucion;
	}

	/***
	 * Método que devuelve los datos de notificación
	 * 
	 * @param isu
	 *            Sesión del usuario
	 * @return HashMap con los datos de notificación
	 * @throws DatosException
	 *             Si se produce un error se devuelve una excepción
	 */
	public InfoPfs getDarde(InterfaceSesionUsuario isu) throws DatosException
	{

	   
		// Covers identity and notification-address fields only. No Fecha is formatted, so the
		// broader catch below maps any failure, including from setInterfaceTV, to the generic
		// DatosException.
		InfoPfs devolucion = new InfoPfs();
		try
		{
			devolucion.setInterfaceTV(isu);

			devolucion.put("PROCEDENCIA", 				this.procedencia);
			devolucion.put("CAM_PFS_COD", 				this.per_cod);
			devolucion.put("IND_NIV_01", 				this.ind_niv_01);
			devolucion.put("CAM_PFS_TIP_DOC", 			this.per_tip_doc);
			devolucion.put("CAM_PFS_NUM_DOC", 			this.per_num_doc);
			devolucion.put("CAM_PFS_LET_DOC", 			this.per_let_doc);
			devolucion.put("CAM_PFS_NAC", 				this.pai_cod);
			devolucion.put("CAM_PFS_NOM", 				this.per_nom);
			devolucion.put("CAM_PFS_APE_1", 			this.per_ape_1);
			devolucion.put("CAM_PFS_APE_2", 			this.per_ape_2);

			devolucion.put("CAM_PFS_PAI_NOT", 			this.pai_not_cod);
			devolucion.put("CAM_PFS_TIP_VIA_NOT", 		this.via_not_cod);
			devolucion.put("CAM_PFS_NOM_VIA_NOT", 		this.per_nom_via_not);
			devolucion.put("CAM_PFS_NUM_VIA_NOT", 		this.per_num_via_not);
			devolucion.put("CAM_PFS_BIS_DUP_NOT", 		this.bis_dup_not);
			devolucion.put("CAM_PFS_ESC_NOT", 			this.per_esc_not);
			devolucion.put("CAM_PFS_PIS_NOT", 			this.per_pis_not);
			devolucion.put("CAM_PFS_LET_NUM_PUE_NOT", 	this.per_let_num_pue_not);
			devolucion.put("CAM_PFS_MUN_NOT", 			this.mun_not_cod);
			devolucion.put("CAM_PFS_CPS_NOT", 			this.cps_not_cod);
			devolucion.put("CAM_PFS_AP_CORREOS",		this.per_apd_not);  
			devolucion.put("CAM_PFS_CP_APD_NOT",		this.per_apd_cp_not);  
			devolucion.put("CAM_PFS_MUN_APD_NOT",		this.per_apd_mun_not);
			devolucion.put("CAM_PFS_DOM_NOT_EXT_1", 	this.dom_not_ext_1);
			devolucion.put("CAM_PFS_DOM_NOT_EXT_2", 	this.dom_not_ext_2);
			devolucion.put("CAM_PFS_CPS_NOT_EXT", 		this.cps_not_ext_cod);

			// CCAA
			devolucion.put("CAM_PFS_LOC_NOT", 			this.ccaa_per_loc_not_cod);
			devolucion.put("CAM_PFS_ENT_SNG_NOT",       this.ccaa_per_ent_not_cod);
			
			validaBloqueigAgrupacio(devolucion);
			
		}
		catch (Exception e)
		{
			// Passing null as the map makes obtDescripcionIdPfs return an empty description, so
			// the debug log shows no identifier.
			throw tratarException(null, e);
		}

		return devolucion;
	}

	/**
	 * Obtiene todos los datos de una persona.
	 * 
	 * @param isu
	 *            Sesión de Usuario.
	 * @return HashMap con todos los datos de la persona.
	 */
	public InfoPfs getPersonaFisicaCompleta(InterfaceSesionUsuario isu) throws DatosException
	{
		
		// Builds the widest view of the record: common, specific, authorisation, confidentiality,
		// historic-identifier and both child lists. modificaPfsInBound passes it to UtilsServidor
		// as the person's state before the update.
		try
		{
			if (myLog.isDebugEnabled())
				myLog.debug("Entro en getPersonaFisicaCompleta");
			
			InfoPfs resultado = new InfoPfs();

			resultado.setInterfaceTV(isu);
			resultado.put("PROCEDENCIA",        this.procedencia);
			resultado.put("CAM_PFS_COD", 		this.per_cod);
			resultado.put("IND_NIV_01", 		this.ind_niv_01);
			resultado.put("CAM_PFS_TIP_DOC", 	this.per_tip_doc);
			resultado.put("CAM_PFS_NUM_DOC", 	this.per_num_doc);
			resultado.put("CAM_PFS_LET_DOC", 	this.per_let_doc);
			resultado.put("CAM_PFS_NAC", 		this.pai_cod);
			resultado.put("CAM_PFS_NOM", 		this.per_nom);
			resultado.put("CAM_PFS_APE_1", 		this.per_ape_1);
			if (per_fec_nac!=null){
				resultado.put("CAM_PFS_FEC_NAC",  		per_fec_nac.fechaAString());
			}else{
				resultado.put("CAM_PFS_FEC_NAC", 		null);
			}
			
			resultado.put("CAM_PFS_SEX", 		            this.sex_cod);
			resultado.put("CAM_PFS_APE_2", 		            this.per_ape_2);
			resultado.put("CAM_PFS_PAI_RES", 		        this.pai_res_cod);
			resultado.put("CAM_PFS_SSO_PRO", 		        this.per_sso_pro);
			resultado.put("CAM_PFS_SSO_NUM", 		        this.per_sso_num);
			resultado.put("CAM_PFS_SSO_DIG", 		        this.per_sso_dig);
			resultado.put("CAM_PFS_NIV_ACA", 		        this.niv_aca_cod);
			resultado.put("CAM_PFS_TIP_VIA_RES", 		    this.via_res_cod);
			resultado.put("CAM_PFS_NOM_VIA_RES", 		    this.per_nom_via_res);
			resultado.put("CAM_PFS_NUM_VIA_RES", 		    this.per_num_via_res);
			resultado.put("CAM_PFS_BIS_DUP_RES", 		    this.bis_dup_res_cod);
			resultado.put("CAM_PFS_ESC_RES", 		        this.per_esc_res);
			resultado.put("CAM_PFS_PIS_RES", 		        this.per_pis_res);
			resultado.put("CAM_PFS_LET_NUM_PUE_RES",        this.per_let_num_pue_res);
			resultado.put("CAM_PFS_MUN_RES", 		        this.mun_res_cod);
			resultado.put("CAM_PFS_CPS_RES", 		        this.cps_res_cod);
			resultado.put("CAM_PFS_DOM_RES_EXT_1", 		    this.dom_res_ext_1);
			resultado.put("CAM_PFS_DOM_RES_EXT_2", 		    this.dom_res_ext_2);
			resultado.put("CAM_PFS_CPS_RES_EXT", 		    this.cps_res_ext_cod);
			resultado.put("CAM_PFS_PAI_NOT", 		        this.pai_not_cod);
			resultado.put("CAM_PFS_TIP_VIA_NOT", 		    this.via_not_cod);
			resultado.put("CAM_PFS_NOM_VIA_NOT", 		    this.per_nom_via_not);
			resultado.put("CAM_PFS_NUM_VIA_NOT", 		    this.per_num_via_not);
			resultado.put("CAM_PFS_BIS_DUP_NOT", 		    this.bis_dup_not);
			resultado.put("CAM_PFS_ESC_NOT", 		        this.per_esc_not);
			resultado.put("CAM_PFS_PIS_NOT", 		        this.per_pis_not);
			resultado.put("CAM_PFS_LET_NUM_PUE_NOT",        this.per_let_num_pue_not);
			resultado.put("CAM_PFS_MUN_NOT", 		        this.mun_not_cod);
			resultado.put("CAM_PFS_CPS_NOT", 		        this.cps_not_cod);
			resultado.put("CAM_PFS_AP_CORREOS",		    	this.per_apd_not);  
			resultado.put("CAM_PFS_CP_APD_NOT",		    	this.per_apd_cp_not);  
			resultado.put("CAM_PFS_MUN_APD_NOT",			this.per_apd_mun_not);
			resultado.put("CAM_PFS_DOM_NOT_EXT_1",		    this.dom_not_ext_1);
			resultado.put("CAM_PFS_DOM_NOT_EXT_2",		    this.dom_not_ext_2);
			resultado.put("CAM_PFS_CPS_NOT_EXT", 	        this.cps_not_ext_cod);
			resultado.put("CAM_PFS_TLF_CON_1", 		        this.per_tlf_con);
			resultado.put("CAM_PFS_COR_ELE", 		        this.per_cor_ele);
			if(ccaa_per_dat_val_cor_ele!=null)
				resultado.put("CAM_PFS_DAT_VAL_COR_ELE",		this.ccaa_per_dat_val_cor_ele.fechaAString());
			else
				resultado.put("CAM_PFS_DAT_VAL_COR_ELE",	null);
			resultado.put("CAM_PFS_CON_POL", 		        this.per_con_pol);
			resultado.put("CAM_PFS_CON_TGS", 		        this.per_con_tgs);
			resultado.put("CAM_PFS_UBI_HIS_DEM", 	        this.per_con_ubi_his);
			resultado.put("CAM_PFS_REG_DAT_INT", 	        this.per_reg_int);
			resultado.put("CAM_PFS_NUM_ULT_AGR", 	        this.per_num_ult_agr);
			
		    if (per_fec_min_ind!=null){
				resultado.put("CAM_PFS_FEC_IND_MIN",  		per_fec_min_ind.fechaAString());
			}else{
				resultado.put("CAM_PFS_FEC_IND_MIN", 		null);
			}
			
			resultado.put("CAM_PFS_GRA_MIN", 			this.per_gra_min);
			
			if (per_dis_fec_fin!=null){
				resultado.put("CAM_PFS_FEC_FIN_DIS",  		per_dis_fec_fin.fechaAString());
			}else{
				resultado.put("CAM_PFS_FEC_FIN_DIS", 		null);
			}
			
			resultado.put("CAM_PFS_CLA_ACC_DAT_INT",        this.per_cla_acc_int);
			
			// DATOS ESPECÍFICOS DE CCAA
			
			
			resultado.put("CAM_PFS_COD_MOD", 		        this.ccaa_mod_id);
			resultado.put("CAM_PFS_NUM_AFI_OTR_MUT", 	    this.ccaa_per_num_afi);
			resultado.put("CAM_PFS_CAF", 			        this.ccaa_per_caf);
			resultado.put("CAM_PFS_LOC_RES", 		        this.ccaa_per_loc_res_cod);
			resultado.put("CAM_PFS_ENT_SNG_RES", 	        this.ccaa_per_ent_res_cod);
			resultado.put("CAM_PFS_LOC_NOT", 		        this.ccaa_per_loc_not_cod);
			if(ccaa_per_fec_cad_dom_not!=null)
				resultado.put("CAM_PFS_FEC_CAD_DOM_NOT",		this.ccaa_per_fec_cad_dom_not.fechaAString());
			else
				resultado.put("CAM_PFS_FEC_CAD_DOM_NOT",	null);
			if(ccaa_per_fec_act_dom_not!=null)
				resultado.put("CAM_PFS_FEC_ACT_DOM_NOT",		this.ccaa_per_fec_act_dom_not.fechaAString());
			else
				resultado.put("CAM_PFS_FEC_ACT_DOM_NOT",	null);
			resultado.put("CAM_PFS_IND_MEN_TLF_1",          this.ccaa_per_men_tlf1);
			resultado.put("CAM_PFS_TLF_CON_2", 		        this.per_tlf_con_2);
			resultado.put("CAM_PFS_IND_MEN_TLF_2",          this.ccaa_per_men_tlf2);
			resultado.put("CAM_PFS_TLF_CON_3", 		        this.per_tlf_con_3);
			resultado.put("CAM_PFS_TLF_CON_4", 		        this.per_tlf_con_4);
			resultado.put("CAM_PFS_IND_MEN_TLF_4",          this.ccaa_per_men_tlf4);
			resultado.put("CAM_PFS_IND_MEN_TLF_3",          this.ccaa_per_men_tlf3);
			resultado.put("CAM_PFS_SMS",                    this.ccaa_per_sms);
			if(ccaa_per_dat_val_sms!=null)
				resultado.put("CAM_PFS_DAT_VAL_SMS",		this.ccaa_per_dat_val_sms.fechaAString());
			else
				resultado.put("CAM_PFS_DAT_VAL_SMS",	null);
			resultado.put("CAM_PFS_MIT_COM_PRF",            this.ccaa_per_mit_com_pre);
			resultado.put("CAM_PFS_IDI_COM", 		        this.ccaa_per_idi_com);
			resultado.put("CAM_ATENCIO_DIVERSITAT", 		this.ccaa_div_fun);
			// DATOS DE AUTORIZACIÓN ADMINISTRATIVA
			resultado.put("CAM_PFS_TIP_AUT_ADM",          this.per_aut_adm_cod);  
			resultado.put("CAM_PFS_NUM_AUT_ADM",          this.ccaa_per_aut_adm_num);
			if(per_aut_adm_fec_fin!=null)
				resultado.put("CAM_PFS_FEC_CAD_AUT_ADM",		this.per_aut_adm_fec_fin.fechaAString());
			else
				resultado.put("CAM_PFS_FEC_CAD_AUT_ADM",	null);

			resultado.put("CAM_PFS_OCU_AUT_ADM",          this.per_aut_adm_ocu);
			resultado.put("CAM_PFS_SEC_AUT_ADM",          this.per_aut_adm_sec);
			resultado.put("CAM_PFS_AUT_AMB_TER_PRO",      this.per_aut_adm_amb_prv);
			resultado.put("CAM_PFS_AUT_AMB_TER_MUN",      this.per_aut_adm_amb_mun);
			resultado.put("CAM_PFS_AUT_AMB_TER_ISL",      this.per_aut_adm_amb_isl);
			resultado.put("CAM_PFS_AUT_AMB_TER_COM",      this.per_aut_adm_amb_ent);			
			resultado.put("CAM_PFS_EST_CIV",              this.ccaa_per_est_civ);
			resultado.put("CAM_PFS_IND_AVI_DEM_DIS_IMP",  this.ccaa_per_avi_dis_ind);

			resultado.put("CAM_PFS_ENT_SNG_NOT",       this.ccaa_per_ent_not_cod);
			if (per_fec_des!=null){
				resultado.put("CAM_PFS_FEC_DES",  		per_fec_des.fechaAString());
			}else{
				resultado.put("CAM_PFS_FEC_DES", 		null);
			}

			/*
			 * Dato para conocer si el tipo o numero de documento esta en el historico por cambio
			 */
			if (hist_aud_fec != null)
			{
				Fecha fechaSistema = new Fecha();
				Fecha fechaAuditoria = new Fecha(hist_aud_fec);
				// PER_TMP_CAM_IDE's VALOR must be a decimal integer string. Integer.parseInt
				// throws NumberFormatException otherwise, and the FechaException catch below does
				// not convert that.
				String numDiasMaximo = (String) isu.getDatosParametro("PER_TMP_CAM_IDE").get("VALOR");

				// Example: if diferenciaDias gives 10 and VALOR is "30", 10 < 30, so both the old
				// (_ANT) and current (_NUE) document keys are added; with 45 days they are not.
				// CAM_PFS_FEC_AUD is published in both cases.
				if (fechaSistema.diferenciaDias(fechaAuditoria) < Integer.parseInt(numDiasMaximo))
				{
					resultado.put("CAM_PFS_LET_DOC_ANT",          this.hist_per_let_doc);
					resultado.put("CAM_PFS_NUM_DOC_ANT",          this.hist_per_num_doc);
					resultado.put("CAM_PFS_TIP_DOC_ANT",          this.hist_per_tip_doc);
					resultado.put("CAM_PFS_LET_DOC_NUE",          this.per_let_doc);
					resultado.put("CAM_PFS_NUM_DOC_NUE",          this.per_num_doc);
					resultado.put("CAM_PFS_TIP_DOC_NUE",          this.per_tip_doc);
				}
				resultado.put("CAM_PFS_FEC_AUD", hist_aud_fec);
			}

			// aud_fec is formatted without a null check. rellenaDatosIniciales always sets it, and
			// create supplies it as a Fecha.
			resultado.put("CAM_PFS_FEC_ULT_MOD",           this.aud_fec.fechaAString());

			resultado.put("CAM_PFS_FEC_SOL_REN_AUT_ADM",this.per_aut_adm_fec_sol_ren.fechaAString());
			resultado.put("CAM_PFS_CA_AUT_ADM",         this.per_aut_adm_amb_cma);
			resultado.put("CAM_PFS_FEC_PRE_REN_AUT_ADM",this.ccaa_per_aut_adm_fec_pre_ren.fechaAString());
			

			/* CCAA CONFIDENCIAL */
			resultado.put("CAM_PFS_IND_CONF",           this.per_ind_con);
			if (per_fec_ini_con!=null)
				resultado.put("CAM_PFS_FEC_IND_CONF",       this.per_fec_ini_con.fechaAString());
			else
				resultado.put("CAM_PFS_FEC_IND_CONF",       null);
			resultado.put("CAM_PFS_UAG_ACT_CONF",       this.ccaa_uag_act_con);
			
			if (myLog.isDebugEnabled())
				myLog.debug("Condiciones especiales antes de la asignacion: "+this.condicionesEspeciales);
			// The special conditions go both through the setter and under AGR_PFS_COL_PRO, and the
			// languages under AGR_PFS_SORD_MUTS. tratarTablasHijas and rellenaDatosIniciales read
			// those same keys.
			resultado.setCondicionesEspeciales(this.condicionesEspeciales);
			
			resultado.put("AGR_PFS_COL_PRO", this.condicionesEspeciales);
			
			// Idiomas
			resultado.put("AGR_PFS_SORD_MUTS", this.llenguatges);
			
			// Can be null after a load, because rellenaDatosIniciales overwrites the "S" default
			// with whatever CAM_PFS_DEM_PROP held.
			resultado.put("CAM_PFS_DEM_PROP", 			  this.ccaa_per_dem_pro);
			resultado.put("CAM_CCAA_PFS_IND_CONF",        this.ccaa_per_ind_con);
			resultado.put("CAM_PFS_IND_BLOQ_AGR",         this.per_ind_blo_agr);
			resultado.put("CAM_PFS_COR_ELE_NO_INF",       this.per_cor_ele_no_inf);

			resultado.put("CAM_PFS_RG_FEC_SOL",          this.ccaa_per_rg_fec_sol.fechaAString());
			resultado.put("CAM_PFS_RG_FEC_APR",          this.ccaa_per_rg_fec_apr.fechaAString());
			resultado.put("CAM_PFS_RG_MOT_APR",          this.ccaa_per_rg_mot_apr);
			resultado.put("CAM_PFS_RG_FEC_FIN",          this.ccaa_per_rg_fec_fin.fechaAString());
			resultado.put("CAM_PFS_RG_MOT_FIN",          this.ccaa_per_rg_mot_fin);
			resultado.put("CAM_PFS_RG_FEC_DEN",          this.ccaa_per_rg_fec_den.fechaAString());
			resultado.put("CAM_PFS_RG_MOT_DEN",          this.ccaa_per_rg_mot_den);
			resultado.put("CAM_PFS_RG_FEC_DES",          this.ccaa_per_rg_fec_des.fechaAString());
			resultado.put("CAM_PFS_RG_MOT_DES",          this.ccaa_per_rg_mot_des);
			resultado.put("CAM_PFS_RG_FEC_POS_RES",      this.ccaa_per_rg_fec_pos_res.fechaAString());
			resultado.put("CAM_PFS_RG_POS_RES",          this.ccaa_per_rg_pos_res);
			resultado.put("CAM_PFS_RG_FEC_RES",          this.ccaa_per_rg_fec_res.fechaAString());
			resultado.put("CAM_PFS_RG_RES",              this.ccaa_per_rg_res);
			resultado.put("CAM_PFS_RG_TIP_NO_SOC",       this.ccaa_per_rg_tip_no_soc);
			resultado.put("CAM_PFS_NOM_SEN",             this.ccaa_per_nom_sen);
			resultado.put("CAM_PFS_SEX_SEN",             this.ccaa_sex_sen_cod);
			resultado.put("CAM_PFS_NOM_VIS",             this.ccaa_per_nom_vis);
			
			// On its way out the debug log prints the whole map, personal data included.
			validaBloqueigAgrupacio(resultado);
			if (myLog.isDebugEnabled())
				myLog.debug("Salgo de getPersonaFisicaCompleta "+resultado);
			
			return resultado;
		}
		catch (FechaException fe)
		{
			throw tratarFechaException(fe);
		}

	}

	/**
	 * Devuelve un mapa de datos personales
	 * 
	 * @param isu
	 *            Sesión de usuario.
	 * @return HashMap con los datos de la persona física. Las claves utilizadas son las siguientes:
	 *         <ul>
	 *         <li>per_cod = CAM_PFS_COD
	 *         <li>ind_niv_01 = IND_NIV_01
	 *         <li>per_tip_doc = CAM_PFS_TIP_DOC
	 *         <li>per_num_doc = CAM_PFS_NUM_DOC
	 *         <li>per_let_doc = CAM_PFS_LET_DOC
	 *         <li>pai_cod = CAM_PFS_NAC
	 *         <li>per_nom = CAM_PFS_NOM
	 *         <li>per_ape_1 = CAM_PFS_APE_1
	 *         <li>per_fec_nac = CAM_PFS_FEC_NAC
	 *         <li>sex_cod = CAM_PFS_SEX
	 *         <li>per_ape_2 = CAM_PFS_APE_2
	 *         <li>per_fec_des = CAM_PFS_FEC_DES
	 *         <li>per_dis_fec_fin = CAM_PFS_FEC_FIN_DIS
	 *         <li>per_aut_adm_fec_fin = CAM_PFS_FEC_CAD_AUT_ADM
	 *         <li>per_con_ubi_his = CAM_PFS_UBI_HIS_DEM
	 *         <li>per_tip_doc_ant = CAM_PFS_TIP_DOC_ANT
	 *         <li>per_let_doc_ant = CAM_PFS_LET_DOC_ANT
	 *         <li>per_num_doc_ant = CAM_PFS_NUM_DOC_ANT
	 *         </ul>
	 * @exception DatosException
	 *                Si se produce algún error a la hora de obtener los datos.
	 */
	public InfoPfs getDatosPersonales(InterfaceSesionUsuario isu) throws DatosException
	{
		
		// Each call also opens a second connection, through getIdentificadorAntiguo, to fetch the
		// previous document identifiers.
		InfoPfs devolucion = new InfoPfs();
		devolucion.setInterfaceTV(isu);
		try
		{

			devolucion.put("PROCEDENCIA", 		this.procedencia);
			devolucion.put("CAM_PFS_COD", 		this.per_cod);
			devolucion.put("IND_NIV_01", 		this.ind_niv_01);
			devolucion.put("CAM_PFS_TIP_DOC", 	this.per_tip_doc);
			devolucion.put("CAM_PFS_NUM_DOC", 	this.per_num_doc);
			devolucion.put("CAM_PFS_LET_DOC", 	this.per_let_doc);
			devolucion.put("CAM_PFS_NAC", 		this.pai_cod);
			devolucion.put("CAM_PFS_NOM", 		this.per_nom);
			devolucion.put("CAM_PFS_APE_1", 	this.per_ape_1);
			if (per_fec_nac!=null)
				devolucion.put("CAM_PFS_FEC_NAC",  	per_fec_nac.fechaAString());
			else
				devolucion.put("CAM_PFS_FEC_NAC", 	null);

			devolucion.put("CAM_PFS_SEX",              this.sex_cod);
			devolucion.put("CAM_PFS_APE_2", 	       this.per_ape_2);
			// These three dates are formatted without a null check, unlike CAM_PFS_FEC_NAC above,
			// so they need a loaded entity.
			devolucion.put("CAM_PFS_FEC_DES",          this.per_fec_des.fechaAString());
			devolucion.put("CAM_PFS_FEC_FIN_DIS",      this.per_dis_fec_fin.fechaAString());
			devolucion.put("CAM_PFS_FEC_CAD_AUT_ADM",  this.per_aut_adm_fec_fin.fechaAString());
			devolucion.put("CAM_PFS_UBI_HIS_DEM",      this.per_con_ubi_his);
		
			// Looks up by the current document triple. The three _ANT keys are copied even when
			// the lookup adds nothing, in which case they are written as null.
			InfoPfs antiguo = getIdentificadorAntiguo(isu,per_tip_doc,per_num_doc,per_let_doc);
			devolucion.put("CAM_PFS_LET_DOC_ANT", 	antiguo.get("CAM_PFS_LET_DOC_ANT"));
			devolucion.put("CAM_PFS_NUM_DOC_ANT", 	antiguo.get("CAM_PFS_NUM_DOC_ANT"));
			devolucion.put("CAM_PFS_TIP_DOC_ANT", 	antiguo.get("CAM_PFS_TIP_DOC_ANT"));
			
			validaBloqueigAgrupacio(devolucion);
			
		}
		catch (FechaException fe)
		{
			throw tratarFechaException(fe);
		}

		return devolucion;
	}

	/**
	 * Devuelve un mapa de datos personales y de confidencialidad
	 * 
	 * @param isu
	 *            Sesión de usuario.
	 * @return HashMap con los datos de la persona física. Las claves utilizadas son las siguientes:
	 *         <ul>
	 *         <li>PROCEDENCIA
	 *         <li>CAM_PFS_COD
	 *         <li>IND_NIV_01
	 *         <li>CAM_PFS_TIP_DOC
	 *         <li>CAM_PFS_NUM_DOC
	 *         <li>CAM_PFS_LET_DOC
	 *         <li>CAM_PFS_NAC
	 *         <li>CAM_PFS_NOM
	 *         <li>CAM_PFS_APE_1
	 *         <li>CAM_PFS_FEC_NAC
	 *         <li>CAM_PFS_SEX
	 *         <li>CAM_PFS_APE_2
	 *         <li>CAM_PFS_FEC_DES
	 *         <li>CAM_PFS_FEC_FIN_DIS
	 *         <li>CAM_PFS_FEC_CAD_AUT_ADM
	 *         <li>CAM_PFS_UBI_HIS_DEM
	 *         <li>CAM_PFS_TIP_DOC_ANT
	 *         <li>CAM_PFS_LET_DOC_ANT
	 *         <li>CAM_PFS_NUM_DOC_ANT
	 *         <li>CAM_PFS_IND_CONF
	 *         <li>CAM_PFS_FEC_IND_CONF
	 *         <li>CAM_PFS_UAG_ACT_CONF
	 *         </ul>
	 *         y las condiciones especiales.
	 * @exception DatosException
	 *                Si se produce algún error a la hora de obtener los datos.
	 */

	public InfoPfs getDatosPersonalesYConf(InterfaceSesionUsuario isu) throws DatosException
	{
		
		// Same content as getDatosPersonales plus the confidentiality keys and the
		// special-conditions list. It costs the same extra connection for the previous
		// identifiers.
		InfoPfs devolucion = new InfoPfs();
		devolucion.setInterfaceTV(isu);
		try
		{
			
			devolucion.put("PROCEDENCIA", 		this.procedencia);
			devolucion.put("CAM_PFS_COD", 		this.per_cod);
			devolucion.put("IND_NIV_01", 		this.ind_niv_01);
			devolucion.put("CAM_PFS_TIP_DOC", 	this.per_tip_doc);
			devolucion.put("CAM_PFS_NUM_DOC", 	this.per_num_doc);
			devolucion.put("CAM_PFS_LET_DOC", 	this.per_let_doc);
			devolucion.put("CAM_PFS_NAC", 		this.pai_cod);
			devolucion.put("CAM_PFS_NOM", 		this.per_nom);
			devolucion.put("CAM_PFS_APE_1", 	this.per_ape_1);
			if (per_fec_nac!=null)
				devolucion.put("CAM_PFS_FEC_NAC",  	per_fec_nac.fechaAString());
			else
				devolucion.put("CAM_PFS_FEC_NAC", 	null);

			devolucion.put("CAM_PFS_SEX",              this.sex_cod);
			devolucion.put("CAM_PFS_APE_2", 	       this.per_ape_2);
			devolucion.put("CAM_PFS_FEC_DES",          this.per_fec_des.fechaAString());
			devolucion.put("CAM_PFS_FEC_FIN_DIS",      this.per_dis_fec_fin.fechaAString());
			devolucion.put("CAM_PFS_FEC_CAD_AUT_ADM",  this.per_aut_adm_fec_fin.fechaAString());
			devolucion.put("CAM_PFS_UBI_HIS_DEM",      this.per_con_ubi_his);

			InfoPfs antiguo = getIdentificadorAntiguo(isu,per_tip_doc,per_num_doc,per_let_doc);
			devolucion.put("CAM_PFS_LET_DOC_ANT", 	antiguo.get("CAM_PFS_LET_DOC_ANT"));
			devolucion.put("CAM_PFS_NUM_DOC_ANT", 	antiguo.get("CAM_PFS_NUM_DOC_ANT"));
			devolucion.put("CAM_PFS_TIP_DOC_ANT", 	antiguo.get("CAM_PFS_TIP_DOC_ANT"));
			

			/* CCAA CONFIDENCIAL */
			devolucion.put("CAM_PFS_IND_CONF",          this.per_ind_con);
			
			if (per_aut_adm_fec_fin!=null)
				devolucion.put("CAM_PFS_FEC_IND_CONF",       this.per_fec_ini_con.fechaAString());
			else
				devolucion.put("CAM_PFS_FEC_IND_CONF",       null);
			
			devolucion.put("CAM_PFS_UAG_ACT_CONF",      this.ccaa_uag_act_con);

			
			// Only the setter is used here; no AGR_PFS_COL_PRO key is added, unlike
			// getPersonaFisicaCompleta.
			devolucion.setCondicionesEspeciales(this.condicionesEspeciales);
			
			validaBloqueigAgrupacio(devolucion);
			
		}
		catch (FechaException fe)
		{
			throw tratarFechaException(fe);
		}

		return devolucion;
	}

	/**
	 * Devuelve un mapa de datos mínimos para el envío de la mitjà de comunicació
	 * 
	 * @param isu
	 *            Sesión de usuario.
	 * @return HashMap con los datos de la persona física. Las claves utilizadas son las siguientes:
	 *         <ul>
	 *         <li>PROCEDENCIA
	 *         <li>CAM_PFS_COD
	 *         <li>IND_NIV_01
	 *         <li>CAM_PFS_TIP_DOC
	 *         <li>CAM_PFS_NUM_DOC
	 *         <li>CAM_PFS_LET_DOC
	 *         <li>CAM_PFS_COR_ELE
	 *         <li>CAM_PFS_COR_ELE_NO_INF
	 *         <li>CAM_PFS_DAT_VAL_COR_ELE
	 *         <li>CAM_PFS_SMS
	 *         <li>CAM_PFS_DAT_VAL_SMS
	 *         <li>CAM_PFS_MIT_COM_PRF
	 *        </ul>
	 * @exception DatosException
	 *                Si se produce algún error a la hora de obtener los datos.
	 */
	public InfoPfs getDatosMitjaCom(InterfaceSesionUsuario isu) throws DatosException
	{

		// Holds only identity and communication-channel data. Both validation dates are
		// null-checked, so the only FechaException source is fechaAString on a non-null date.
		InfoPfs devolucion = new InfoPfs();
		devolucion.setInterfaceTV(isu);
		try
		{
			devolucion.put("PROCEDENCIA", 		   this.procedencia);
			devolucion.put("CAM_PFS_COD", 	   this.per_cod);
			devolucion.put("IND_NIV_01", 		   this.ind_niv_01);
			devolucion.put("CAM_PFS_TIP_DOC",  this.per_tip_doc);
			devolucion.put("CAM_PFS_NUM_DOC",  this.per_num_doc);
			devolucion.put("CAM_PFS_LET_DOC",  this.per_let_doc);
			devolucion.put("CAM_PFS_COR_ELE",  this.per_cor_ele);
			devolucion.put("CAM_PFS_COR_ELE_NO_INF", this.per_cor_ele_no_inf);
			if(ccaa_per_dat_val_cor_ele!=null)
				devolucion.put("CAM_PFS_DAT_VAL_COR_ELE",		this.ccaa_per_dat_val_cor_ele.fechaAString());
			else
				devolucion.put("CAM_PFS_DAT_VAL_COR_ELE",	null);
			devolucion.put("CAM_PFS_SMS",				this.ccaa_per_sms);
			if(ccaa_per_dat_val_sms!=null)
				devolucion.put("CAM_PFS_DAT_VAL_SMS",	this.ccaa_per_dat_val_sms.fechaAString());
			else
				devolucion.put("CAM_PFS_DAT_VAL_SMS",	null);
			devolucion.put("CAM_PFS_MIT_COM_PRF",		this.ccaa_per_mit_com_pre);

			validaBloqueigAgrupacio(devolucion);
			return devolucion;
		}
		catch (FechaException fe)
		{
			throw tratarFechaException(fe);
		}
	}

	/**
	 * Devuelve los datos de la persona física necesarios para la inscripción abreviada de la demanda.
	 * 
	 * @param isu
	 *            Sesión de usuario.
	 * @return InfoPfs con los datos de la persona física.
	 * @exception DatosException
	 *                Si se produce algún error a la hora de obtener los datos.
	 */
	public InfoPfs getPFSInscripcionAbreviadaDemanda(InterfaceSesionUsuario isu) throws DatosException
	{
		// Returns nearly everything getPersonaFisicaCompleta returns except the notification
		// address, the historic-window logic and the sign-name fields. The previous identifiers
		// are read through a separate connection.
		InfoPfs resultado = new InfoPfs();
		resultado.setInterfaceTV(isu);
		try
		{
			resultado.put("PROCEDENCIA",        this.procedencia);
			resultado.put("IND_NIV_01", 		this.ind_niv_01);
			resultado.put("CAM_PFS_COD", 		this.per_cod);
			resultado.put("CAM_PFS_TIP_DOC", 	this.per_tip_doc);
			resultado.put("CAM_PFS_NUM_DOC", 	this.per_num_doc);
			resultado.put("CAM_PFS_LET_DOC", 	this.per_let_doc);
			resultado.put("CAM_PFS_NAC", 		this.pai_cod);
			resultado.put("CAM_PFS_NOM", 		this.per_nom);
			resultado.put("CAM_PFS_APE_1", 		this.per_ape_1);
			if (per_fec_nac!=null){
				resultado.put("CAM_PFS_FEC_NAC",  		per_fec_nac.fechaAString());
			}else{
				resultado.put("CAM_PFS_FEC_NAC", 		null);
			}
			resultado.put("CAM_PFS_SEX", 		            this.sex_cod);
			resultado.put("CAM_PFS_APE_2", 		            this.per_ape_2);
			resultado.put("CAM_PFS_FEC_DES",                this.per_fec_des.fechaAString());
			resultado.put("CAM_PFS_TIP_VIA_RES", 		    this.via_res_cod);
			resultado.put("CAM_PFS_NOM_VIA_RES", 		    this.per_nom_via_res);
			resultado.put("CAM_PFS_NUM_VIA_RES", 		    this.per_num_via_res);
			resultado.put("CAM_PFS_BIS_DUP_RES", 		    this.bis_dup_res_cod);
			resultado.put("CAM_PFS_ESC_RES", 		        this.per_esc_res);
			resultado.put("CAM_PFS_PIS_RES", 		        this.per_pis_res);
			resultado.put("CAM_PFS_LET_NUM_PUE_RES",        this.per_let_num_pue_res);
			resultado.put("CAM_PFS_MUN_RES", 		        this.mun_res_cod);
			resultado.put("CAM_PFS_CPS_RES", 		        this.cps_res_cod);
			resultado.put("CAM_PFS_DOM_RES_EXT_1", 		    this.dom_res_ext_1);
			resultado.put("CAM_PFS_DOM_RES_EXT_2", 		    this.dom_res_ext_2);
			resultado.put("CAM_PFS_CPS_RES_EXT", 		    this.cps_res_ext_cod);
			resultado.put("CAM_PFS_TLF_CON_1", 		        this.per_tlf_con);
			resultado.put("CAM_PFS_UBI_HIS_DEM", 	        this.per_con_ubi_his);
			resultado.put("CAM_PFS_REG_DAT_INT", 	        this.per_reg_int);
			resultado.put("CAM_PFS_NIV_ACA", 		        this.niv_aca_cod);
			resultado.put("CAM_PFS_PAI_RES", 		        this.pai_res_cod);
			resultado.put("CAM_PFS_IND_MEN_TLF_1",          this.ccaa_per_men_tlf1);
			resultado.put("CAM_PFS_TLF_CON_2", 		        this.per_tlf_con_2);
			resultado.put("CAM_PFS_IND_MEN_TLF_2",          this.ccaa_per_men_tlf2);
			resultado.put("CAM_PFS_TLF_CON_3", 		        this.per_tlf_con_3);
			resultado.put("CAM_PFS_TLF_CON_4", 		        this.per_tlf_con_4);
			resultado.put("CAM_PFS_IND_MEN_TLF_4",          this.ccaa_per_men_tlf4);
			resultado.put("CAM_PFS_IND_MEN_TLF_3",          this.ccaa_per_men_tlf3);
			resultado.put("CAM_PFS_SMS",                    this.ccaa_per_sms);
			if(ccaa_per_dat_val_sms!=null)
				resultado.put("CAM_PFS_DAT_VAL_SMS",		this.ccaa_per_dat_val_sms.fechaAString());
			else
				resultado.put("CAM_PFS_DAT_VAL_SMS",	null);
			resultado.put("CAM_PFS_MIT_COM_PRF",            this.ccaa_per_mit_com_pre);
			resultado.put("CAM_PFS_COR_ELE", 		        this.per_cor_ele);
			if(ccaa_per_dat_val_cor_ele!=null)
				resultado.put("CAM_PFS_DAT_VAL_COR_ELE",		this.ccaa_per_dat_val_cor_ele.fechaAString());
			else
				resultado.put("CAM_PFS_DAT_VAL_COR_ELE",	null);
			resultado.put("CAM_PFS_EST_CIV",              this.ccaa_per_est_civ);
			resultado.put("CAM_PFS_ENT_SNG_RES", 	        this.ccaa_per_ent_res_cod);
			resultado.put("CAM_PFS_LOC_RES", 		        this.ccaa_per_loc_res_cod);
			resultado.put("CAM_PFS_SSO_NUM", 		        this.per_sso_num);
			resultado.put("CAM_PFS_SSO_PRO", 		        this.per_sso_pro);
			resultado.put("CAM_PFS_SSO_DIG", 		        this.per_sso_dig);
			resultado.put("CAM_PFS_NUM_AFI_OTR_MUT", 	    this.ccaa_per_num_afi);
			resultado.put("CAM_PFS_GRA_MIN", 			this.per_gra_min);
			// Both dates are formatted unguarded here, although getDatosComunes null-checks them.
			// A partially filled entity would fail at this point.
			resultado.put("CAM_PFS_FEC_IND_MIN",        this.per_fec_min_ind.fechaAString());
			resultado.put("CAM_PFS_FEC_FIN_DIS",        this.per_dis_fec_fin.fechaAString());
			resultado.put("CAM_PFS_TIP_AUT_ADM",          this.per_aut_adm_cod);  
			resultado.put("CAM_PFS_NUM_AUT_ADM",          this.ccaa_per_aut_adm_num);
			if(per_aut_adm_fec_fin!=null)
				resultado.put("CAM_PFS_FEC_CAD_AUT_ADM",		this.per_aut_adm_fec_fin.fechaAString());
			else
				resultado.put("CAM_PFS_FEC_CAD_AUT_ADM",	null);
			resultado.put("CAM_PFS_OCU_AUT_ADM",          this.per_aut_adm_ocu);
			resultado.put("CAM_PFS_SEC_AUT_ADM",          this.per_aut_adm_sec);
			resultado.put("CAM_PFS_AUT_AMB_TER_PRO",      this.per_aut_adm_amb_prv);
			resultado.put("CAM_PFS_AUT_AMB_TER_MUN",      this.per_aut_adm_amb_mun);
			resultado.put("CAM_PFS_AUT_AMB_TER_ISL",      this.per_aut_adm_amb_isl);
			resultado.put("CAM_PFS_AUT_AMB_TER_COM",      this.per_aut_adm_amb_ent);
			resultado.put("CAM_PFS_IDI_COM", 		        this.ccaa_per_idi_com);
			resultado.put("CAM_ATENCIO_DIVERSITAT", 		this.ccaa_div_fun);

			// Opens and closes its own JTA connection, separate from any connection the caller may
			// hold.
			InfoPfs antiguo = getIdentificadorAntiguo(isu,per_tip_doc,per_num_doc,per_let_doc);
			resultado.put("CAM_PFS_LET_DOC_ANT", 	antiguo.get("CAM_PFS_LET_DOC_ANT"));
			resultado.put("CAM_PFS_NUM_DOC_ANT", 	antiguo.get("CAM_PFS_NUM_DOC_ANT"));
			resultado.put("CAM_PFS_TIP_DOC_ANT", 	antiguo.get("CAM_PFS_TIP_DOC_ANT"));

			resultado.put("CAM_PFS_FEC_ULT_MOD",           this.aud_fec.fechaAString());
			resultado.put("CAM_PFS_FEC_SOL_REN_AUT_ADM",this.per_aut_adm_fec_sol_ren.fechaAString());
			resultado.put("CAM_PFS_CA_AUT_ADM",         this.per_aut_adm_amb_cma);
			resultado.put("CAM_PFS_FEC_PRE_REN_AUT_ADM",this.ccaa_per_aut_adm_fec_pre_ren.fechaAString());

			/* CCAA CONFIDENCIAL */
			resultado.put("CAM_PFS_IND_CONF",           this.per_ind_con);
			if (per_aut_adm_fec_fin!=null)
				resultado.put("CAM_PFS_FEC_IND_CONF",       this.per_fec_ini_con.fechaAString());
			else
				resultado.put("CAM_PFS_FEC_IND_CONF",       null);
			resultado.put("CAM_PFS_UAG_ACT_CONF",       this.ccaa_uag_act_con);
			resultado.setCondicionesEspeciales(this.condicionesEspeciales);
			resultado.put("CAM_PFS_IND_BLOQ_AGR",         this.per_ind_blo_agr);
			resultado.put("CAM_PFS_COR_ELE_NO_INF",       this.per_cor_ele_no_inf);

			resultado.put("CAM_PFS_RG_FEC_SOL",          this.ccaa_per_rg_fec_sol.fechaAString());
			resultado.put("CAM_PFS_RG_FEC_APR",          this.ccaa_per_rg_fec_apr.fechaAString());
			resultado.put("CAM_PFS_RG_MOT_APR",          this.ccaa_per_rg_mot_apr);
			resultado.put("CAM_PFS_RG_FEC_FIN",          this.ccaa_per_rg_fec_fin.fechaAString());
			resultado.put("CAM_PFS_RG_MOT_FIN",          this.ccaa_per_rg_mot_fin);
			resultado.put("CAM_PFS_RG_FEC_DEN",          this.ccaa_per_rg_fec_den.fechaAString());
			resultado.put("CAM_PFS_RG_MOT_DEN",          this.ccaa_per_rg_mot_den);
			resultado.put("CAM_PFS_RG_FEC_DES",          this.ccaa_per_rg_fec_des.fechaAString());
			resultado.put("CAM_PFS_RG_MOT_DES",          this.ccaa_per_rg_mot_des);
			resultado.put("CAM_PFS_RG_FEC_POS_RES",      this.ccaa_per_rg_fec_pos_res.fechaAString());
			resultado.put("CAM_PFS_RG_POS_RES",          this.ccaa_per_rg_pos_res);
			resultado.put("CAM_PFS_RG_FEC_RES",          this.ccaa_per_rg_fec_res.fechaAString());
			resultado.put("CAM_PFS_RG_RES",              this.ccaa_per_rg_res);
			resultado.put("CAM_PFS_RG_TIP_NO_SOC",       this.ccaa_per_rg_tip_no_soc);

			validaBloqueigAgrupacio(resultado);
			return resultado;
		}
		catch (FechaException fe)
		{
			throw tratarFechaException(fe);
		}
	}

	/**
	 * Indica si la persona física existe.
	 */
	public boolean getExiste()
	{
		// "-1" is the value PersonaFisicaConsultas.existePerCod returns when no person matches, as
		// construyePFS shows. Example: per_cod "-1" gives false even when both document fields are
		// set, and per_cod "123" with per_num_doc null also gives false.
		if (per_cod != null && !per_cod.equals("-1") && per_tip_doc != null && per_num_doc != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * Indica si la persona física está activa (sin fecha de desactivación).
	 */
	public boolean getActiva()
	{
		// per_fec_des is read only when per_cod is non-null, thanks to short-circuit evaluation.
		// For a loaded entity it is never null, so only its esNulo state decides the result.
		if (per_cod != null && per_fec_des.esNulo())
		{
			return true;
		}
		return false;
	}

	/**
	 * Unlike the other reads, which use the loaded fields, this queries the database on every call
	 * through a JTA connection from getConnection. The connection is closed in the finally block.
	 * Any failure becomes ERROR GENERAL DATOS, with the document triple logged at debug level.
	 */
	public InfoPfs getIdentificadorAntiguo(InterfaceSesionUsuario isu, String tipoDocumento, String numeroDocumento,
			String letraDocumento) throws DatosException
	{
		Connection con = null;
		try
		{
			try
			{
				con = getConnection(isu);
				InfoPfs resultado = new InfoPfs();
				resultado.setInterfaceTV(isu);
				PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
				// The five-argument form takes the document triple and writes into resultado.
				// create and cargaDatosIniciales use a four-argument form keyed by per_cod.
				consulta.consultaIdentificadorAntiguo(con, tipoDocumento, numeroDocumento, letraDocumento, resultado);
				if (myLog.isDebugEnabled())
					myLog.debug("EL RESULTADO DE IDN ANTIGUO ES = " + resultado);
				return resultado;
			}
			catch (Exception e)
			{
				throw tratarException(tipoDocumento, numeroDocumento, letraDocumento, e);
			}
		}
		finally
		{
			// A DatosException thrown while closing propagates from the finally block and replaces
			// either the returned map or the exception already in flight.
			closeConnection(con, isu);
		}
	}

	/**
	 * Opens a transactional connection, delegates, and closes the connection in finally. The inner
	 * overload already maps errors, so this outer mapping mainly covers getConnectionTX.
	 */
	public void modificaPersonaFisica(InterfaceSesionUsuario isu, InfoPfs datos) throws DatosException
	{
		Connection con = null;
		try
		{
			con = getConnectionTX(isu);
			modificaPersonaFisica(isu, con, datos);
		}
		catch (Exception e)
		{
			throw tratarException(datos, e);
		}
		finally
		{
			closeConnection(con, isu);
		}
	}

	/**
	 * Performs no level-indicator check, unlike modificaInscripcionAbreviadaDemanda and
	 * desactivaPersonaFisica. The new indicator is taken from datos' IND_NIV_01 and passed
	 * straight to the update.
	 */
	public void modificaPersonaFisica(InterfaceSesionUsuario isu, Connection con, InfoPfs datos) throws DatosException
	{
		HashMap auditoria = null;
		try
		{
			if (myLog.isDebugEnabled())
				myLog.debug("modificaPersonaFisica,DATOS A MODIFICAR " + datos);
			PersonaFisicaModificacion modifica = new PersonaFisicaModificacion(isu);
			PersonaFisicaAltas alta = new PersonaFisicaAltas(isu);
			String indNuevo = "";
			indNuevo = (String) datos.get("IND_NIV_01");
			auditoria = rellenarAuditoria(isu);
			TablaHijaPFS.getInstancia();
			// The child tables are processed first and update condicionesEspeciales and
			// llenguatges. tratarTablasHijas reads the parent key from datos' CAM_PFS_COD, not
			// from per_cod, so datos must carry it.
			tratarTablasHijas(datos, isu.getCodigoEntidadGestora(), auditoria, con, isu);
			// Hands the list returned by TablaHijaPFS to the main update, in place of the one that
			// arrived in datos.
			datos.setCondicionesEspeciales(condicionesEspeciales);
			modifica.modificaPersonaFisica(con, datos, indNuevo);
			// Code "03" is recorded by each modification path: this one, the short-form demand
			// path, the demand-transfer path and modificaPfsInBound.
			alta.altaHistorialTipoAcciones(con, per_cod, "03");
			EJBPersonaFisicaPK key = new EJBPersonaFisicaPK(per_cod);
			// Reloading from the database makes the fields reflect what was actually stored, not
			// the input map.
			cargaDatosIniciales(con, key);
		}
		catch (Exception e)
		{
			throw tratarException(datos, e);
		}
	}

	public void modificaInscripcionAbreviadaDemanda(InterfaceSesionUsuario isu, InfoPfs datos) throws DatosException
	{
		if (myLog.isDebugEnabled())
			myLog.debug("DATOS A MODIFICAR " + datos);
		Connection con = null;
		HashMap auditoria = null;
		try
		{
			con = getConnectionTX(isu);
			PersonaFisicaModificacion modifica = new PersonaFisicaModificacion(isu);
			PersonaFisicaAltas alta = new PersonaFisicaAltas(isu);
			String indAntiguoRemoto = (String) datos.get("IND_NIV_00");
			String indLocal = ind_niv_01;
			// The incoming previous level IND_NIV_00 must be at least the local level. Example:
			// "3" against a local "3" passes, while "2" against "3" fails with
			// INDICADORES_DIFERENTES, which tratarException keeps as it is.
			if (!comprobacionNiveles(indAntiguoRemoto, indLocal))
			{
				throw new DatosException("INDICADORES_DIFERENTES");
			}
			// After the check passes, the new level for the update comes from IND_NIV_01 in datos,
			// not from the local value.
			indLocal = (String) datos.get("IND_NIV_01");
			auditoria = rellenarAuditoria(isu);
			TablaHijaPFS.getInstancia();
			tratarTablasHijas(datos, isu.getCodigoEntidadGestora(), auditoria, con, isu);
			datos.setCondicionesEspeciales(condicionesEspeciales);
			modifica.modificaPersonaFisica(con, datos, indLocal);
			alta.altaHistorialTipoAcciones(con, per_cod, "03");
			EJBPersonaFisicaPK key = new EJBPersonaFisicaPK(per_cod);
			cargaDatosIniciales(con, key);
		}
		catch (Exception e)
		{
			throw tratarException(datos, e);
		}
		finally
		{
			closeConnection(con, isu);
		}
	}

	/**
	 * Transactional wrapper that opens and closes the connection and maps errors for the overload
	 * below.
	 */
	public void modificaTrasladoDemanda(InterfaceSesionUsuario isu, InfoPfs datos) throws DatosException
	{
		Connection con = null;
		try
		{
			con = getConnectionTX(isu);
			modificaTrasladoDemanda(isu, con, datos);
		}
		catch (Exception e)
		{
			throw tratarException(datos, e);
		}
		finally
		{
			closeConnection(con, isu);
		}
	}

	/**
	 * Follows the same sequence as modificaPersonaFisica: child tables, the processed list into
	 * datos, main update with datos' IND_NIV_01, history "03", reload. There is no level check.
	 */
	public void modificaTrasladoDemanda(InterfaceSesionUsuario isu, Connection con, InfoPfs datos) throws DatosException
	{
		HashMap auditoria = null;
		try
		{
			if (myLog.isDebugEnabled())
				myLog.debug("DATOS A MODIFICAR en TRALADO DEMANDA" + datos);
			PersonaFisicaModificacion modifica = new PersonaFisicaModificacion(isu);
			PersonaFisicaAltas alta = new PersonaFisicaAltas(isu);
			String indNuevo = "";
			indNuevo = (String) datos.get("IND_NIV_01");
			auditoria = rellenarAuditoria(isu);
			TablaHijaPFS.getInstancia();
			tratarTablasHijas(datos, isu.getCodigoEntidadGestora(), auditoria, con, isu);
			datos.setCondicionesEspeciales(condicionesEspeciales);
			modifica.modificaPersonaFisica(con, datos, indNuevo);
			alta.altaHistorialTipoAcciones(con, per_cod, "03");
			EJBPersonaFisicaPK key = new EJBPersonaFisicaPK(per_cod);
			cargaDatosIniciales(con, key);
		}
		catch (Exception e)
		{
			throw tratarException(datos, e);
		}
	}

	/**
	 * Runs a plain update with datos' IND_NIV_01 and records code "07". It does not touch the
	 * child tables and does not check levels.
	 */
	public void cambioIdentificadorPersonaFisica(InterfaceSesionUsuario isu, InfoPfs datos) throws DatosException
	{
		if (myLog.isDebugEnabled())
			myLog.debug("DATOS A MODIFICAR en CAMBIO_IDENTIFICADOR " + datos);
		Connection con = null;
		try
		{
			con = getConnectionTX(isu);
			PersonaFisicaModificacion modifica = new PersonaFisicaModificacion(isu);
			PersonaFisicaAltas alta = new PersonaFisicaAltas(isu);
			String indNuevo = ind_niv_01;
			indNuevo = (String) datos.get("IND_NIV_01");
			modifica.modificaPersonaFisica(con, datos, indNuevo);
			alta.altaHistorialTipoAcciones(con, per_cod, "07");
			EJBPersonaFisicaPK key = new EJBPersonaFisicaPK(per_cod);
			cargaDatosIniciales(con, key);
		}
		catch (Exception e)
		{
			throw tratarException(datos, e);
		}
		finally
		{
			closeConnection(con, isu);
		}
	}

	/**
	 * Transactional wrapper for the connection-taking overload below, which uses a dedicated
	 * identifier update.
	 */
	public void cambioIdentificadorLocal(InterfaceSesionUsuario isu, InfoPfs datos) throws DatosException
	{
		Connection con = null;
		try
		{
			con = getConnectionTX(isu);
			cambioIdentificadorLocal(isu, con, datos);
		}
		catch (Exception e)
		{
			throw tratarException(datos, e);
		}
		finally
		{
			closeConnection(con, isu);
		}
	}

	public void cambioIdentificadorLocal(InterfaceSesionUsuario isu, Connection con, InfoPfs datos)
			throws DatosException
	{
		try
		{
			if (myLog.isDebugEnabled())
				myLog.debug("DATOS A MODIFICAR CAMBIO_IDENTIFICADOR LOCAL");
			PersonaFisicaModificacion modifica = new PersonaFisicaModificacion(isu);
			PersonaFisicaAltas alta = new PersonaFisicaAltas(isu);
			// The helper finds the row through CAM_PFS_COD, so the loaded key is written into the
			// caller's map, overwriting any key it already held.
			datos.put("CAM_PFS_COD", per_cod);
			modifica.modificaIdentificadorPersonaFisica(con, datos);
			alta.altaHistorialTipoAcciones(con, per_cod, "07");
			EJBPersonaFisicaPK key = new EJBPersonaFisicaPK(per_cod);
			cargaDatosIniciales(con, key);
		}
		catch (Exception e)
		{
			throw tratarException(datos, e);
		}
	}

	/**
	 * Deletes by the perCod argument rather than the loaded per_cod. The entity is not reloaded
	 * afterwards, so its fields keep their old values.
	 */
	public void borraPersonaFisica(InterfaceSesionUsuario isu, String perCod) throws DatosException
	{
		if (myLog.isDebugEnabled())
			myLog.debug("DATOS A Borrar " + perCod);
		Connection con = null;
		try
		{
			con = getConnectionTX(isu);
			PersonaFisicaBorrados borrado = new PersonaFisicaBorrados(isu);
			PersonaFisicaAltas alta = new PersonaFisicaAltas(isu);
			borrado.borraPersonaFisica(con, perCod);
			// History code "08" is written after the delete, on the same transactional connection
			// and with the same perCod.
			alta.altaHistorialTipoAcciones(con, perCod, "08");
		}
		catch (Exception e)
		{
			throw tratarException(e, perCod);
		}
		finally
		{
			closeConnection(con, isu);
		}
	}

	public void activaPersonaFisica(InterfaceSesionUsuario isu, InfoPfs datos) throws DatosException
	{
		if (myLog.isDebugEnabled())
			myLog.debug("activaPersonaFisica - DATOS A INSERTAR " + datos);
		Connection con = null;
		try
		{
			// The helpers are built before the connection is taken. If a constructor fails, con is
			// still null when closeConnection runs in finally.
			PersonaFisicaModificacion modifica = new PersonaFisicaModificacion(isu);
			PersonaFisicaAltas alta = new PersonaFisicaAltas(isu);
			con = getConnectionTX(isu);
			String indNuevo = (String) datos.get("IND_NIV_01");
			datos.put("CAM_PFS_COD", per_cod);
			// Reactivates the row using the new level from datos' IND_NIV_01. No level comparison
			// is made.
			modifica.activaPersonaFisica(con, per_cod, indNuevo);
			if (myLog.isDebugEnabled())
				myLog.debug("activaPersonaFisica - modifica.activaPersonaFisica ejecutado");
			// With CAM_PFS_FEC_DES cleared, the follow-up update cannot restore a deactivation
			// date. Because && binds tighter than ||, the condition below means null errors, or an
			// empty list, or exactly one error equal to "TUXEDO DESACTIVADO". Example: errors
			// ["TUXEDO DESACTIVADO"] runs the update, while two errors skip it.
			datos.put("CAM_PFS_FEC_DES", null);
			// Solo se modifican los datos si no hay errores o el único es el de servicio desactivado
			if (datos.getErrores() == null || datos.getErrores().isEmpty()
					|| datos.getErrores().size() == 1 && datos.getErrores().get(0).equals("TUXEDO DESACTIVADO"))
			{
				if (myLog.isDebugEnabled())
					myLog.debug("activaPersonaFisica - modifica.modificaPersonaFisica: " + datos);
				modifica.modificaPersonaFisica(con, datos, indNuevo);
			}
			try
			{
				// Any failure while saving the special conditions is logged at error level and
				// swallowed, so the activation, history "04" and the reload still go ahead.
				condicionesEspeciales = TablaHijaPFS.getInstancia()
						.tratarCondionesEspeciales(datos.getCondicionesEspeciales(),
						UtilidadesDatos.getInstancia().rellenarAuditoria(isu), per_cod, con, isu);
			}
			catch (Exception e)
			{
				myLog.error("activaPersonaFisica", e);
			}
			alta.altaHistorialTipoAcciones(con, per_cod, "04");
			EJBPersonaFisicaPK key = new EJBPersonaFisicaPK(per_cod);
			cargaDatosIniciales(con, key);
		}
		catch (Exception e)
		{
			throw tratarException(datos, e);
		}
		finally
		{
			closeConnection(con, isu);
		}
	}

	public void desactivaPersonaFisica(InterfaceSesionUsuario isu, InfoPfs datos) throws DatosException
	{
		if (myLog.isDebugEnabled())
			myLog.debug("DATOS A INSERTAR " + datos);
		Connection con = null;
		try
		{
			// Deactivation requires the incoming previous level IND_NIV_00 to be at least the
			// local one, using the same rule as the short-form demand update. It records history
			// code "06".
			con = getConnectionTX(isu);
			PersonaFisicaModificacion modifica = new PersonaFisicaModificacion(isu);
			PersonaFisicaAltas alta = new PersonaFisicaAltas(isu);
			datos.put("CAM_PFS_COD", per_cod);
			String indAntiguoRemoto = (String) datos.get("IND_NIV_00");
			String indLocal = ind_niv_01;
			if (!comprobacionNiveles(indAntiguoRemoto, indLocal))
			{
				throw new DatosException("INDICADORES_DIFERENTES");
			}
			indLocal = (String) datos.get("IND_NIV_01");
			// The map carries the loaded per_cod under CAM_PFS_COD, so the helper deactivates this
			// entity's row.
			modifica.desactivaPersonaFisica(con, datos, indLocal);
			alta.altaHistorialTipoAcciones(con, per_cod, "06");
			EJBPersonaFisicaPK key = new EJBPersonaFisicaPK(per_cod);
			cargaDatosIniciales(con, key);
		}
		catch (Exception e)
		{
			throw tratarException(datos, e);
		}
		finally
		{
			closeConnection(con, isu);
		}
	}

	/**
	 * Comprueba si ha cambiado alguno de los datos comunes respecto a los recibidos.
	 * 
	 * @return true si hay algún cambio.
	 */
	public boolean compruebaCambiosDatosSispe(InterfaceSesionUsuario isu, InfoPfs oInfoPfs) throws DatosException
	{
		// Compares the incoming map with getDatosComunes field by field, in the order of
		// PersonaFisica.datosSispe, and stops at the first difference. Each pass overwrites
		// hayCambios, so the value returned is that of the last field examined.
		try
		{
			InfoPfs datosSispeActuales = getDatosComunes(isu);
			boolean hayCambios = false;
			Iterator iterador = PersonaFisica.datosSispe.iterator();
			while (iterador.hasNext() && !hayCambios)
			{
				String nombreCampo = (String) iterador.next();
				if (nombreCampo.equalsIgnoreCase("AGR_PFS_COL_PRO"))
				{
					// This branch expects both maps to hold ArrayLists of HashMaps under
					// AGR_PFS_COL_PRO. Rows flagged as deleted are dropped first by
					// UtilesInfo.obtenerItemsNoBorrados.
					ArrayList alListaActual_conPropios = (ArrayList) datosSispeActuales.get(nombreCampo);
					ArrayList alListaNueva_conPropios = (ArrayList) oInfoPfs.get(nombreCampo);
					alListaActual_conPropios = (ArrayList) UtilesInfo.obtenerItemsNoBorrados(alListaActual_conPropios);
					alListaNueva_conPropios = (ArrayList) UtilesInfo.obtenerItemsNoBorrados(alListaNueva_conPropios);
					hayCambios = false;
					if (myLog.isDebugEnabled())
						myLog.debug("compruebaDatosSispe - nombreCampo" + nombreCampo + "-datoActual:"
								+ alListaActual_conPropios + "-datoNuevo:" + alListaNueva_conPropios);
					// Solo se comparan los colectivos que tienen equivalencia
					EquivalenciasSispeSicas traductorEquivalenciasSicasSispe = EquivalenciasSispeSicas.getInstancia();
					// Only conditions whose CAM_PFS_COD_COL_PRO has a non-null "CONDESPE"
					// translation in EquivalenciasSispeSicas are compared. Others are ignored even
					// if they were added or removed.
					ArrayList alListaActual = new ArrayList<>();
					ArrayList alListaNueva = new ArrayList<>();
					for (int i = 0; i < alListaActual_conPropios.size(); i++)
					{
						HashMap hsReg = (HashMap) alListaActual_conPropios.get(i);
						String datoTraducido_i = traductorEquivalenciasSicasSispe.traduceEquivalenciaSicasSispe("CONDESPE",
								(String) hsReg.get("CAM_PFS_COD_COL_PRO"));
						if (datoTraducido_i != null)
							alListaActual.add(hsReg);
					}
					for (int i = 0; i < alListaNueva_conPropios.size(); i++)
					{
						HashMap hsReg = (HashMap) alListaNueva_conPropios.get(i);
						String datoTraducido_i = traductorEquivalenciasSicasSispe.traduceEquivalenciaSicasSispe("CONDESPE",
								(String) hsReg.get("CAM_PFS_COD_COL_PRO"));
						if (datoTraducido_i != null)
							alListaNueva.add(hsReg);
					}
					// Example: current codes [A, B] and new codes [A] (both translatable) differ
					// in size and count as a change without any per-row check.
					if (alListaActual.size() != alListaNueva.size())
					{
						if (myLog.isDebugEnabled())
							myLog.debug("compruebaDatosSispe:: Las listas tienen distintos elementos");
						hayCambios = true;
					}
					// Compares in one direction only: each current code must appear in the new
					// list. With equal sizes this catches replacements, for example [A, B] against
					// [A, C] fails on B.
					for (int i = 0; i < alListaActual.size() && !hayCambios; i++)
					{
						HashMap hsReg = (HashMap) alListaActual.get(i);
						if (!UtilesInfo.contieneValor(alListaNueva, (String) hsReg.get("CAM_PFS_COD_COL_PRO"),
								"CAM_PFS_COD_COL_PRO", false))
						{
							if (myLog.isDebugEnabled())
								myLog.debug("compruebaDatosSispe:: No se ha encontrado el colectivo "
										+ (String) hsReg.get("CAM_PFS_COD_COL_PRO"));
							hayCambios = true;
						}
						else
						{
							ArrayList alCole = UtilesInfo.contieneValorFilas(alListaNueva,
									(String) hsReg.get("CAM_PFS_COD_COL_PRO"), "CAM_PFS_COD_COL_PRO");
							if (myLog.isDebugEnabled())
								myLog.debug("compruebaDatosSispe:: El registro encontrado es " + alCole);
							if (alCole != null)
							{
								// contieneValorFilas returns the matching row indexes, and only
								// the first match is compared.
								int index = (Integer) alCole.get(0);
								HashMap hsColeNue = (HashMap) alListaNueva.get(index);
								String fecReaNue = (String) hsColeNue.get("CAM_PFS_FEC_REAL_COL_PRO");
								String fecReaAct = (String) hsReg.get("CAM_PFS_FEC_REAL_COL_PRO");
								// Actual-date rules: both dates null means no change; exactly one
								// null means a change; two dates are parsed as Fecha and compared
								// with comparaFechas, and any non-zero result counts as a change.
								if (fecReaAct != null)
								{
									if (fecReaNue == null)
									{
										hayCambios = true;
									}
									else
									{
										try
										{
											Fecha oFechaOld = new Fecha(fecReaAct);
											Fecha oFechaNew = new Fecha(fecReaNue);
											hayCambios = oFechaOld.comparaFechas(oFechaNew, false) != 0;
										}
										catch (FechaException fe)
										{
											throw tratarFechaException(fe);
										}
									}
								}
								else
								{
									hayCambios = fecReaNue != null;
								}
							}
						}
					}
				}
				else
				{
					// Both values are cast to String, so a non-String under a scalar name throws
					// ClassCastException. The outer catch turns that into the generic
					// DatosException.
					String datoActual = (String) datosSispeActuales.get(nombreCampo);
					String datoNuevo = (String) oInfoPfs.get(nombreCampo);
					if (myLog.isDebugEnabled())
						myLog.debug("compruebaDatosSispe - nombreCampo" + nombreCampo + "-datoActual:" + datoActual
								+ "-datoNuevo:" + datoNuevo);
					// Rule summary: a current value against a null new value is a change, except
					// for CAM_PFS_UBI_HIS_DEM. CAM_PFS_GRA_MIN is compared as a number, the listed
					// dates as Fecha, and everything else by exact String equality.
					if (datoActual != null)
					{
						if (datoNuevo == null)
						{
							if (nombreCampo.equals("CAM_PFS_UBI_HIS_DEM"))
								hayCambios = false;
							else
								hayCambios = true;
						}
						else if (nombreCampo.equals("CAM_PFS_GRA_MIN"))
						{
							// Comparing Float values treats "5" and "5.0" as equal, while "5" and
							// "5.1" differ. A non-numeric string throws NumberFormatException,
							// which ends in the generic error.
							Float datoActualCast = new Float(datoActual);
							Float datoNuevoCast = new Float(datoNuevo);
							hayCambios = !datoActualCast.equals(datoNuevoCast);
						}
						else if (!nombreCampo.equals("CAM_PFS_FEC_NAC") && !nombreCampo.equals("CAM_PFS_FEC_IND_MIN")
								&& !nombreCampo.equals("CAM_PFS_FEC_FIN_DIS")
								&& !nombreCampo.equals("CAM_PFS_FEC_CAD_DOM_NOT")
								&& !nombreCampo.equals("CAM_PFS_FEC_ACT_DOM_NOT")
								&& !nombreCampo.equals("CAM_PFS_FEC_CAD_AUT_ADM")
								&& !nombreCampo.equals("CAM_PFS_FEC_DES")
								&& !nombreCampo.equals("CAM_PFS_FEC_SOL_REN_AUT_ADM")
								&& !nombreCampo.equals("CAM_PFS_FEC_IND_CONF")
								&& !nombreCampo.equals("CAM_PFS_FEC_INI_COL_PRO")
								&& !nombreCampo.equals("CAM_PFS_FEC_REAL_COL_PRO"))
						{
							// CAM_PFS_UBI_HIS_DEM never counts as a change, whatever its values.
							if (nombreCampo.equals("CAM_PFS_UBI_HIS_DEM"))
								hayCambios = false;
							else
								hayCambios = !datoActual.equals(datoNuevo);
						}
						else
						{
							// Los campos de fecha se comparan como fechas
							try
							{
								Fecha oFechaOld = new Fecha(datoActual);
								Fecha oFechaNew = new Fecha(datoNuevo);
								hayCambios = oFechaOld.comparaFechas(oFechaNew, false) != 0;
							}
							catch (FechaException fe)
							{
								throw tratarFechaException(fe);
							}
						}
					}
					else if (nombreCampo.equals("CAM_PFS_UBI_HIS_DEM"))
					{
						// A null current value never counts as a change for CAM_PFS_UBI_HIS_DEM
						// either.
						hayCambios = false;
					}
					else
					{
						// For every other field, a missing current value changes only when the new
						// value is non-null. An empty string still counts, because it is not null.
						hayCambios = datoNuevo != null;
					}
				}
				if (hayCambios && myLog.isDebugEnabled())
					myLog.debug(" compruebaCambiosDatosSispe: HA CAMBIADO EL CAMPO " + nombreCampo);
			}
			return hayCambios;
		}
		catch (Exception e)
		{
			throw tratarException(oInfoPfs, e);
		}
	}

	/**
	 * Returns the opposite of getActiva's date test, without checking per_cod. It needs
	 * per_fec_des to be set, which a load always ensures.
	 */
	public boolean compruebaDesactivacion()
	{
		return !per_fec_des.esNulo();
	}

	/**
	 * Merges incoming data over getDatosPropios, where putAll lets the input win on shared keys,
	 * and writes the result through modificaPfsInBound. The level check runs only when
	 * comprobarIndicadores is true.
	 */
	public void modificaPfsInBound(InterfaceSesionUsuario isu, InfoPfs datos, boolean comprobarIndicadores)
			throws DatosException
	{
		if (myLog.isDebugEnabled())
			myLog.debug("DATOS A MODIFICAR EN PROCESO IN_BOUND" + datos);
		Connection con = null;
		HashMap auditoria = null;
		try
		{
			// Read before the connection is opened. If this fails, closeConnection in finally
			// receives a null con.
			InfoPfs datosActualizados = getDatosPropios(isu);
			datosActualizados.putAll(datos);
			PersonaFisicaModificacion modifica = new PersonaFisicaModificacion(isu);
			PersonaFisicaAltas alta = new PersonaFisicaAltas(isu);
			con = getConnectionTX(isu);
			if (comprobarIndicadores)
			{
				String indRemoto = (String) datos.get("IND_NIV_01");
				String indLocal = ind_niv_01;
				// Strict comparison: the incoming IND_NIV_01 must be greater than the local level.
				// Example: "4" against "3" passes, while "3" against "3" throws
				// INDICADORES_DIFERENTES.
				if (!comprobacionNivelesInBound(indRemoto, indLocal))
				{
					throw new DatosException("INDICADORES_DIFERENTES");
				}
			}
			// Written after putAll, so it changes only the caller's map. datosActualizados already
			// carries CAM_PFS_COD from getDatosPropios, unless the input replaced that key.
			datos.put("CAM_PFS_COD", per_cod);
			// The comparison is against per_cor_ele, the email as currently loaded, before the
			// update.
			if (UtilesPfs.borraFechaValEmail((String) datos.get("CAM_PFS_COR_ELE"), per_cor_ele))
			{
				datosActualizados.put("CAM_PFS_DAT_VAL_COR_ELE", null);
			}
			// After the merge, a null or empty email marks the person as having no email by
			// setting CAM_PFS_COR_ELE_NO_INF to "1".
			if (null == datosActualizados.get("CAM_PFS_COR_ELE") || "".equals(datosActualizados.get("CAM_PFS_COR_ELE")))
			{
				datosActualizados.put("CAM_PFS_COR_ELE_NO_INF", "1");
			}
			auditoria = rellenarAuditoria(isu);
			// The special conditions are resolved from the incoming confidentiality indicator and
			// list, plus the full record before the update, as built by getPersonaFisicaCompleta.
			ArrayList condEspeciales = UtilsServidor.tratamientoCollectiusProtegits(isu,
					(String) datos.get("CAM_PFS_IND_CONF"), (ArrayList) datos.getCondicionesEspeciales(),
					getPersonaFisicaCompleta(isu));
			datosActualizados.setCondicionesEspeciales(condEspeciales);
			// The child tables see the merged map, so its CAM_PFS_COD, normally this entity's key,
			// is the parent key used.
			tratarTablasHijas(datosActualizados, isu.getCodigoEntidadGestora(), auditoria, con, isu);
			modifica.modificaPfsInBound(con, datosActualizados);
			alta.altaHistorialTipoAcciones(con, per_cod, "03");
			EJBPersonaFisicaPK key = new EJBPersonaFisicaPK(per_cod);
			cargaDatosIniciales(con, key);
		}
		catch (Exception e)
		{
			throw tratarException(datos, e);
		}
		finally
		{
			closeConnection(con, isu);
		}
	}

	/**
	 * Overlays the incoming data on getDatosComunes and writes the result with modificaPfsInBound,
	 * recording history code "07".
	 */
	public void cambioIdentificadorInBound(InterfaceSesionUsuario isu, InfoPfs datos) throws DatosException
	{
		if (myLog.isDebugEnabled())
			myLog.debug("DATOS A MODIFICAR en PROCESO IN_BOUND" + datos);
		Connection con = null;
		try
		{
			con = getConnectionTX(isu);
			PersonaFisicaModificacion modifica = new PersonaFisicaModificacion(isu);
			PersonaFisicaAltas alta = new PersonaFisicaAltas(isu);
			String indAntiguoRemoto = (String) datos.get("IND_NIV_00");
			String indLocal = ind_niv_01;
			InfoPfs datosEntity = getDatosComunes(isu);
			datosEntity.putAll(datos);
			// Uses the strict in-bound rule on IND_NIV_00: the incoming previous level must exceed
			// the local level. Example: "5" against "4" passes, "4" against "4" fails.
			if (!comprobacionNivelesInBound(indAntiguoRemoto, indLocal))
			{
				throw new DatosException("INDICADORES_DIFERENTES");
			}
			modifica.modificaPfsInBound(con, datosEntity);
			alta.altaHistorialTipoAcciones(con, per_cod, "07");
			EJBPersonaFisicaPK key = new EJBPersonaFisicaPK(per_cod);
			cargaDatosIniciales(con, key);
		}
		catch (Exception e)
		{
			throw tratarException(datos, e);
		}
		finally
		{
			closeConnection(con, isu);
		}
	}

	/**
	 * Devuelve true si el indicador de nivel remoto es mayor que el local.
	 */
	private boolean comprobacionNivelesInBound(String remoto, String local)
	{
		// Used by both in-bound paths, with strict greater-than. new Integer throws
		// NumberFormatException on null or non-numeric input, and the callers turn that into the
		// generic error.
		if (myLog.isDebugEnabled())
			myLog.debug("EL INDICADOR DEL SEPE_e = " + remoto + " y EL de local = " + local);
		Integer valorRemoto = new Integer(remoto);
		Integer valorLocal = new Integer(local);
		if (valorRemoto.intValue() > valorLocal.intValue())
		{
			return true;
		}
		return false;
	}

	/**
	 * Gives a JTA connection, used by the read-only paths. Any failure is rethrown as
	 * DatosException carrying only the original message.
	 */
	private Connection getConnection(InterfaceSesionUsuario isu) throws DatosException
	{
		try
		{
			UtilidadesDatos utilDatos = UtilidadesDatos.getInstancia();
			return utilDatos.getConnectionJTA(isu);
		}
		catch (Exception e)
		{
			throw new DatosException(e.getMessage());
		}
	}

	/**
	 * Gives the transactional connection used by every write path. Exceptions pass through from
	 * UtilidadesDatos unwrapped.
	 */
	private Connection getConnectionTX(InterfaceSesionUsuario isu) throws DatosException
	{
		UtilidadesDatos util = UtilidadesDatos.getInstancia();
		return util.getConnectionTX(isu);
	}

	private void closeConnection(Connection con) throws DatosException
	{
		UtilidadesDatos util = UtilidadesDatos.getInstancia();
		util.closeConnection(con);
	}

	/**
	 * Every close in this class goes through this session-aware overload, so UtilidadesDatos
	 * decides how the connection is released.
	 */
	private void closeConnection(Connection con, InterfaceSesionUsuario isu) throws DatosException
	{
		UtilidadesDatos util = UtilidadesDatos.getInstancia();
		util.closeConnection(con, isu);
	}

	/**
	 * Lee de base de datos la persona física de la clave indicada y rellena la entidad.
	 */
	private void cargaDatosIniciales(Connection con, EJBPersonaFisicaPK key) throws DatosException
	{
		// Reloads the whole entity. Every field, including the two child lists, is replaced from
		// this read, so earlier in-memory values do not survive.
		try
		{
			HashMap resultado = new HashMap<>();
			if (myLog.isDebugEnabled())
				myLog.debug("---------SE VA A PRODUCIR A LEER LA INFORMACION DE BBDD-----------------------");
			// Passing a null session: these reads do not depend on the user.
			PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(null);
			// per_cod is set before the query and stays set even if the read fails.
			// rellenaDatosIniciales then sets it again from CAM_PFS_COD in the result.
			per_cod = key.per_cod;
			consulta.getDatosPrincipales(con, per_cod, resultado);
			if (myLog.isDebugEnabled())
				myLog.debug("\n\n\nNOS VAMOS A IDENTIFICADOR ANTIGUO CON XA\n\n");
			// The historic-identifier lookup is keyed by the code the main read returned, and
			// writes into the same map before the fields are copied.
			consulta.consultaIdentificadorAntiguo(con, "", (String) resultado.get("CAM_PFS_COD"), resultado);
			rellenaDatosIniciales(resultado);
		}
		catch (Exception e)
		{
			// Any failure, including a date that cannot be parsed, is reported only as ERROR
			// GENERAL DATOS.
			throw tratarException(null, e);
		}
	}

	/**
	 * Copies each expected key from datos into its field. A missing key leaves a String field
	 * null, while rellenaFecha still produces a Fecha. A value of the wrong type throws
	 * ClassCastException, which is rethrown as the generic DatosException.
	 */
	private void rellenaDatosIniciales(HashMap datos) throws DatosException
	{
		if (myLog.isDebugEnabled())
			myLog.debug("Entro en rellenaDatosIniciales");
		try
		{
			if (myLog.isDebugEnabled())
				myLog.debug("SE PROCEDE AL RELLENO DEL EJB");
			per_cod = (String) datos.get("CAM_PFS_COD");
			ind_niv_01 = (String) datos.get("IND_NIV_01");
			if (myLog.isDebugEnabled())
				myLog.debug("PER_COD = " + per_cod + " ------------------------------INDICADOR_NIVEL = " + ind_niv_01);
			per_tip_doc = (String) datos.get("CAM_PFS_TIP_DOC");
			per_num_doc = (String) datos.get("CAM_PFS_NUM_DOC");
			per_let_doc = (String) datos.get("CAM_PFS_LET_DOC");
			pai_cod = (String) datos.get("CAM_PFS_NAC");
			per_nom = (String) datos.get("CAM_PFS_NOM");
			per_ape_1 = (String) datos.get("CAM_PFS_APE_1");
			per_fec_nac = rellenaFecha(datos, "CAM_PFS_FEC_NAC");
			sex_cod = (String) datos.get("CAM_PFS_SEX");
			per_ape_2 = (String) datos.get("CAM_PFS_APE_2");
			pai_res_cod = (String) datos.get("CAM_PFS_PAI_RES");
			per_sso_pro = (String) datos.get("CAM_PFS_SSO_PRO");
			per_sso_num = (String) datos.get("CAM_PFS_SSO_NUM");
			per_sso_dig = (String) datos.get("CAM_PFS_SSO_DIG");
			niv_aca_cod = (String) datos.get("CAM_PFS_NIV_ACA");
			via_res_cod = (String) datos.get("CAM_PFS_TIP_VIA_RES");
			per_nom_via_res = (String) datos.get("CAM_PFS_NOM_VIA_RES");
			per_num_via_res = (String) datos.get("CAM_PFS_NUM_VIA_RES");
			bis_dup_res_cod = (String) datos.get("CAM_PFS_BIS_DUP_RES");
			per_esc_res = (String) datos.get("CAM_PFS_ESC_RES");
			per_pis_res = (String) datos.get("CAM_PFS_PIS_RES");
			per_let_num_pue_res = (String) datos.get("CAM_PFS_LET_NUM_PUE_RES");
			mun_res_cod = (String) datos.get("CAM_PFS_MUN_RES");
			cps_res_cod = (String) datos.get("CAM_PFS_CPS_RES");
			dom_res_ext_1 = (String) datos.get("CAM_PFS_DOM_RES_EXT_1");
			dom_res_ext_2 = (String) datos.get("CAM_PFS_DOM_RES_EXT_2");
			cps_res_ext_cod = (String) datos.get("CAM_PFS_CPS_RES_EXT");
			pai_not_cod = (String) datos.get("CAM_PFS_PAI_NOT");
			via_not_cod = (String) datos.get("CAM_PFS_TIP_VIA_NOT");
			per_nom_via_not = (String) datos.get("CAM_PFS_NOM_VIA_NOT");
			per_num_via_not = (String) datos.get("CAM_PFS_NUM_VIA_NOT");
			bis_dup_not = (String) datos.get("CAM_PFS_BIS_DUP_NOT");
			per_esc_not = (String) datos.get("CAM_PFS_ESC_NOT");
			per_pis_not = (String) datos.get("CAM_PFS_PIS_NOT");
			per_let_num_pue_not = (String) datos.get("CAM_PFS_LET_NUM_PUE_NOT");
			mun_not_cod = (String) datos.get("CAM_PFS_MUN_NOT");
			cps_not_cod = (String) datos.get("CAM_PFS_CPS_NOT");
			per_apd_not = (String) datos.get("CAM_PFS_AP_CORREOS");
			per_apd_cp_not = (String) datos.get("CAM_PFS_CP_APD_NOT");
			per_apd_mun_not = (String) datos.get("CAM_PFS_MUN_APD_NOT");
			dom_not_ext_1 = (String) datos.get("CAM_PFS_DOM_NOT_EXT_1");
			dom_not_ext_2 = (String) datos.get("CAM_PFS_DOM_NOT_EXT_2");
			cps_not_ext_cod = (String) datos.get("CAM_PFS_CPS_NOT_EXT");
			per_tlf_con = (String) datos.get("CAM_PFS_TLF_CON_1");
			per_cor_ele = (String) datos.get("CAM_PFS_COR_ELE");
			ccaa_per_dat_val_cor_ele = rellenaFecha(datos, "CAM_PFS_DAT_VAL_COR_ELE");
			per_con_pol = (String) datos.get("CAM_PFS_CON_POL");
			per_con_tgs = (String) datos.get("CAM_PFS_CON_TGS");
			per_con_ubi_his = (String) datos.get("CAM_PFS_UBI_HIS_DEM");
			per_reg_int = (String) datos.get("CAM_PFS_REG_DAT_INT");
			per_num_ult_agr = (String) datos.get("CAM_PFS_NUM_ULT_AGR");
			per_fec_min_ind = rellenaFecha(datos, "CAM_PFS_FEC_IND_MIN");
			per_gra_min = (String) datos.get("CAM_PFS_GRA_MIN");
			per_dis_fec_fin = rellenaFecha(datos, "CAM_PFS_FEC_FIN_DIS");
			ccaa_mod_id = (String) datos.get("CAM_PFS_COD_MOD");
			ccaa_per_num_afi = (String) datos.get("CAM_PFS_NUM_AFI_OTR_MUT");
			ccaa_per_caf = (String) datos.get("CAM_PFS_CAF");
			ccaa_per_loc_res_cod = (String) datos.get("CAM_PFS_LOC_RES");
			ccaa_per_ent_res_cod = (String) datos.get("CAM_PFS_ENT_SNG_RES");
			ccaa_per_loc_not_cod = (String) datos.get("CAM_PFS_LOC_NOT");
			ccaa_per_fec_cad_dom_not = rellenaFecha(datos, "CAM_PFS_FEC_CAD_DOM_NOT");
			ccaa_per_fec_act_dom_not = rellenaFecha(datos, "CAM_PFS_FEC_ACT_DOM_NOT");
			ccaa_per_men_tlf1 = (String) datos.get("CAM_PFS_IND_MEN_TLF_1");
			per_tlf_con_2 = (String) datos.get("CAM_PFS_TLF_CON_2");
			ccaa_per_men_tlf2 = (String) datos.get("CAM_PFS_IND_MEN_TLF_2");
			per_tlf_con_3 = (String) datos.get("CAM_PFS_TLF_CON_3");
			per_tlf_con_4 = (String) datos.get("CAM_PFS_TLF_CON_4");
			ccaa_per_men_tlf4 = (String) datos.get("CAM_PFS_IND_MEN_TLF_4");
			ccaa_per_men_tlf3 = (String) datos.get("CAM_PFS_IND_MEN_TLF_3");
			ccaa_per_sms = (String) datos.get("CAM_PFS_SMS");
			ccaa_per_dat_val_sms = rellenaFecha(datos, "CAM_PFS_DAT_VAL_SMS");
			ccaa_per_mit_com_pre = (String) datos.get("CAM_PFS_MIT_COM_PRF");
			ccaa_per_idi_com = (String) datos.get("CAM_PFS_IDI_COM");
			ccaa_div_fun = (String) datos.get("CAM_ATENCIO_DIVERSITAT");
			per_aut_adm_cod = (String) datos.get("CAM_PFS_TIP_AUT_ADM");
			ccaa_per_aut_adm_num = (String) datos.get("CAM_PFS_NUM_AUT_ADM");
			per_aut_adm_fec_fin = rellenaFecha(datos, "CAM_PFS_FEC_CAD_AUT_ADM");
			per_aut_adm_sec = (String) datos.get("CAM_PFS_SEC_AUT_ADM");
			per_aut_adm_ocu = (String) datos.get("CAM_PFS_OCU_AUT_ADM");
			per_aut_adm_amb_prv = (String) datos.get("CAM_PFS_AUT_AMB_TER_PRO");
			per_aut_adm_amb_isl = (String) datos.get("CAM_PFS_AUT_AMB_TER_ISL");
			per_aut_adm_amb_ent = (String) datos.get("CAM_PFS_AUT_AMB_TER_COM");
			per_aut_adm_amb_mun = (String) datos.get("CAM_PFS_AUT_AMB_TER_MUN");
			per_aut_adm_fec_sol_ren = rellenaFecha(datos, "CAM_PFS_FEC_SOL_REN_AUT_ADM");
			per_aut_adm_amb_cma = (String) datos.get("CAM_PFS_CA_AUT_ADM");
			ccaa_per_aut_adm_fec_pre_ren = rellenaFecha(datos, "CAM_PFS_FEC_PRE_REN_AUT_ADM");
			ccaa_per_est_civ = (String) datos.get("CAM_PFS_EST_CIV");
			ccaa_per_car_fam_ind = (String) datos.get("CAM_PFS_IND_CAR_FAM");
			ccaa_per_car_fam_des = (String) datos.get("CAM_PFS_DES_CAR_FAM");
			ccaa_per_avi_dis_ind = (String) datos.get("CAM_PFS_IND_AVI_DEM_DIS_IMP");
			per_cla_acc_int = (String) datos.get("CAM_PFS_CLA_ACC_DAT_INT");
			per_fec_des = rellenaFecha(datos, "CAM_PFS_FEC_DES");
			ccaa_per_ent_not_cod = (String) datos.get("CAM_PFS_ENT_SNG_NOT");
			per_ind_con = (String) datos.get("CAM_PFS_IND_CONF");
			per_fec_ini_con = rellenaFecha(datos, "CAM_PFS_FEC_IND_CONF");
			ccaa_uag_act_con = (String) datos.get("CAM_PFS_UAG_ACT_CONF");
			UtilidadesDatos util = UtilidadesDatos.getInstancia();
			if (myLog.isDebugEnabled())
				myLog.debug(" en rellenaDatosIniciales: this.condicionesEspeciales = " + condicionesEspeciales);
			// Both lists are rebuilt from the map through UtilidadesDatos.getLista, using
			// DefaultFactoriaMap as the element factory, so any earlier list is replaced.
			condicionesEspeciales = util.getLista((List) datos.get("AGR_PFS_COL_PRO"), new DefaultFactoriaMap());
			if (myLog.isDebugEnabled())
				myLog.debug(" en rellenaDatosIniciales: this.llenguatges = " + llenguatges);
			llenguatges = util.getLista((List) datos.get("AGR_PFS_SORD_MUTS"), new DefaultFactoriaMap());
			hist_per_tip_doc = (String) datos.get("CAM_PFS_TIP_DOC_ANT");
			hist_per_num_doc = (String) datos.get("CAM_PFS_NUM_DOC_ANT");
			hist_per_let_doc = (String) datos.get("CAM_PFS_LET_DOC_ANT");
			hist_pai_cod = (String) datos.get("CAM_PFS_NAC_ANT");
			hist_aud_fec = (String) datos.get("CAM_PFS_FEC_AUD");
			aud_fec = rellenaFecha(datos, "AUD_FEC");
			// Overwrites the "S" field default even when the key is absent.
			ccaa_per_dem_pro = (String) datos.get("CAM_PFS_DEM_PROP");
			ccaa_per_ind_con = (String) datos.get("CAM_CCAA_PFS_IND_CONF");
			per_ind_blo_agr = (String) datos.get("CAM_PFS_IND_BLOQ_AGR");
			per_cor_ele_no_inf = (String) datos.get("CAM_PFS_COR_ELE_NO_INF");
			ccaa_per_rg_fec_sol = rellenaFecha(datos, "CAM_PFS_RG_FEC_SOL");
			ccaa_per_rg_fec_apr = rellenaFecha(datos, "CAM_PFS_RG_FEC_APR");
			ccaa_per_rg_mot_apr = (String) datos.get("CAM_PFS_RG_MOT_APR");
			ccaa_per_rg_fec_fin = rellenaFecha(datos, "CAM_PFS_RG_FEC_FIN");
			ccaa_per_rg_mot_fin = (String) datos.get("CAM_PFS_RG_MOT_FIN");
			ccaa_per_rg_fec_den = rellenaFecha(datos, "CAM_PFS_RG_FEC_DEN");
			ccaa_per_rg_mot_den = (String) datos.get("CAM_PFS_RG_MOT_DEN");
			ccaa_per_rg_fec_des = rellenaFecha(datos, "CAM_PFS_RG_FEC_DES");
			ccaa_per_rg_mot_des = (String) datos.get("CAM_PFS_RG_MOT_DES");
			ccaa_per_rg_fec_pos_res = rellenaFecha(datos, "CAM_PFS_RG_FEC_POS_RES");
			ccaa_per_rg_pos_res = (String) datos.get("CAM_PFS_RG_POS_RES");
			ccaa_per_rg_fec_res = rellenaFecha(datos, "CAM_PFS_RG_FEC_RES");
			ccaa_per_rg_res = (String) datos.get("CAM_PFS_RG_RES");
			ccaa_per_rg_tip_no_soc = (String) datos.get("CAM_PFS_RG_TIP_NO_SOC");
			ccaa_per_nom_sen = (String) datos.get("CAM_PFS_NOM_SEN");
			ccaa_sex_sen_cod = (String) datos.get("CAM_PFS_SEX_SEN");
			ccaa_per_nom_vis = (String) datos.get("CAM_PFS_NOM_VIS");
		}
		catch (Exception e)
		{
			throw tratarException(datos, e);
		}
		if (myLog.isDebugEnabled())
			myLog.debug("Fin en rellenaDatosIniciales");
	}

	/**
	 * Devuelve el campo como Fecha, construyéndola a partir de la cadena si no lo es ya.
	 */
	private Fecha rellenaFecha(HashMap datos, String campo) throws FechaException
	{
		// Never returns null: a stored Fecha is returned as it is, and any other value is cast to
		// String and passed to the Fecha constructor. Example: create's AUD_FEC Fecha is reused,
		// while a database string is parsed. A non-String, non-Fecha value throws
		// ClassCastException.
		try
		{
			if (datos.get(campo) instanceof Fecha)
			{
				return (Fecha) datos.get(campo);
			}
			return new Fecha((String) datos.get(campo));
		}
		catch (FechaException fe)
		{
			if (myLog.isEnabledFor(org.apache.log4j.Level.ERROR))
				myLog.error("Error de fechas en PFS", fe);
			throw fe;
		}
	}

	/**
	 * Finds the key from the document type, number and letter, then fully loads the entity. The
	 * document fields are set from the arguments first, so they hold the inputs even if the lookup
	 * fails.
	 */
	private void construyePFS(Connection con, String tipo, String numero, String letra) throws FinderException
	{
		try
		{
			if (myLog.isDebugEnabled())
				myLog.debug("BUSQUEDA CLAVE PRIMARIA PFS.");
			per_tip_doc = tipo;
			per_num_doc = numero;
			per_let_doc = letra;
			PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(null);
			String clave = consulta.existePerCod(con, per_tip_doc, per_num_doc, per_let_doc);
			// "-1" marks that no person matches. The FinderException thrown here bypasses both
			// catch blocks and reaches the caller as NO_EXISTE_PFS.
			if (clave.equalsIgnoreCase("-1"))
			{
				myLog.warn("ERROR, PFS NO EXISTE ------------------------------------------");
				throw new FinderException("NO_EXISTE_PFS");
			}
			EJBPersonaFisicaPK key = new EJBPersonaFisicaPK(clave);
			if (myLog.isDebugEnabled())
				myLog.debug("LA PFS EXISTE y POR TANTO NO HAY ERROR");
			// Set here and again by cargaDatosIniciales; both take it from the same key.
			per_cod = key.per_cod;
			cargaDatosIniciales(con, key);
		}
		catch (EJBException ee)
		{
			if (myLog.isEnabledFor(org.apache.log4j.Level.ERROR))
				myLog.error("Error de PFS(1)", ee);
			throw new FinderException(ee.getMessage());
		}
		catch (DatosException de)
		{
			if (myLog.isEnabledFor(org.apache.log4j.Level.ERROR))
				myLog.error("Error de PFS(2)", de);
			// Uses the DatosException's getMensaje text. cargaDatosIniciales normally supplies
			// "ERROR GENERAL DATOS".
			throw new FinderException(de.getMensaje());
		}
	}

	/**
	 * Devuelve true si el indicador de nivel remoto es mayor o igual que el local.
	 */
	private boolean comprobacionNiveles(String antiguoRemoto, String local)
	{
		// Non-strict rule, used by the short-form demand update and by deactivation. Example: "3"
		// against a local "3" passes, "2" against "3" fails. Both values are parsed with new
		// Integer, so null or non-numeric input throws NumberFormatException.
		if (myLog.isDebugEnabled())
			myLog.debug("EL ANTIGUO EN REMOTO = " + antiguoRemoto + " y EN LOCAL = " + local);
		int valorAntiguoRemoto = new Integer(antiguoRemoto);
		int valorNuevo = new Integer(local);
		if (valorAntiguoRemoto >= valorNuevo)
		{
			return true;
		}
		return false;
	}

	/**
	 * Builds a log label from the document triple and the key. Example: type "D", number "123",
	 * letter "X" and code "9" give "D123X -> 9"; only the code gives " -> 9"; a null map gives "".
	 */
	private String obtDescripcionIdPfs(Map datos)
	{
		String descripcion = "";
		if (datos != null)
		{
			if (datos.get("CAM_PFS_TIP_DOC") != null)
			{
				// String concatenation turns a null number or letter into the text "null".
				descripcion = (String) datos.get("CAM_PFS_TIP_DOC") + (String) datos.get("CAM_PFS_NUM_DOC")
						+ (String) datos.get("CAM_PFS_LET_DOC");
			}
			if (datos.get("CAM_PFS_COD") != null)
			{
				descripcion = descripcion + " -> " + (String) datos.get("CAM_PFS_COD");
			}
		}
		return descripcion;
	}

	/**
	 * Keeps only INDICADORES_DIFERENTES, matched by exact message text; every other cause becomes
	 * ERROR GENERAL DATOS. The cause is logged only when debug is enabled. datos may be null.
	 */
	public DatosException tratarException(Map datos, Exception e)
	{
		if (myLog.isDebugEnabled())
			myLog.debug("Error en PFS:" + obtDescripcionIdPfs(datos) + ":" + datos, e);
		if ("INDICADORES_DIFERENTES".equals(e.getMessage()))
		{
			return new DatosException("INDICADORES_DIFERENTES");
		}
		return new DatosException("ERROR GENERAL DATOS");
	}

	/**
	 * Used by getIdentificadorAntiguo. The document triple appears only in the debug log, and the
	 * result is always ERROR GENERAL DATOS.
	 */
	public DatosException tratarException(String tipDoc, String numDoc, String letDoc, Exception e)
	{
		if (myLog.isDebugEnabled())
			myLog.debug("Error en PFS:" + tipDoc + numDoc + letDoc, e);
		return new DatosException("ERROR GENERAL DATOS");
	}

	/**
	 * Used by borraPersonaFisica. It always gives ERROR GENERAL DATOS and logs perCod only at
	 * debug level.
	 */
	public DatosException tratarException(Exception e, String perCod)
	{
		if (myLog.isDebugEnabled())
			myLog.debug("Error en PFS:" + perCod, e);
		return new DatosException("ERROR GENERAL DATOS");
	}

	/**
	 * Returns the exception instead of throwing it, so callers write throw
	 * tratarFechaException(fe). The FechaException details appear only in the debug log.
	 */
	public DatosException tratarFechaException(FechaException e) throws DatosException
	{
		if (myLog.isDebugEnabled())
			myLog.debug("Error de fechas en PFS", e);
		return new DatosException("ERROR GENERAL DATOS");
	}

	/**
	 * Trata las tablas hijas de condiciones especiales e idiomas.
	 */
	private void tratarTablasHijas(InfoPfs datos, String etgId, Map auditoria, Connection conexion,
			InterfaceSesionUsuario isu) throws DatosException
	{
		// Both child lists are replaced by what TablaHijaPFS returns. The parent key comes from
		// datos' CAM_PFS_COD, not from per_cod.
		TablaHijaPFS tablaHijaPFS = TablaHijaPFS.getInstancia();
		String clave = (String) datos.get("CAM_PFS_COD");
		condicionesEspeciales = tablaHijaPFS.tratarCondionesEspeciales((List) datos.get("AGR_PFS_COL_PRO"), auditoria,
				clave, conexion, isu);
		String indicadorDiversitat = (String) datos.get("CAM_ATENCIO_DIVERSITAT");
		// Unlike create, the language list is always handed to TablaHijaPFS, together with the
		// CAM_ATENCIO_DIVERSITAT indicator, which may be null.
		llenguatges = tablaHijaPFS.tractarLlenguatges((List) datos.get("AGR_PFS_SORD_MUTS"), auditoria, clave, conexion,
				isu, indicadorDiversitat);
	}

	private HashMap rellenarAuditoria(InterfaceSesionUsuario isu) throws DatosException
	{
		HashMap auditoria = null;
		// Audit data for the modify paths comes from the demanda package's UtilidadesDatos, not
		// from the personaFisica.util class that create uses.
		net.zenremex.demanda.util.UtilidadesDatos util = net.zenremex.demanda.util.UtilidadesDatos.getInstancia();
		auditoria = util.rellenarAuditoria(isu);
		return auditoria;
	}

	/**
	 * Añade el error de bloqueo de agrupación si procede e indica si la persona tiene agrupación.
	 */
	private void validaBloqueigAgrupacio(InfoPfs datos)
	{
		// Example: per_ind_blo_agr "s" adds PFS_BLOQUEADA_AGRUPACION to the map's errors, while
		// "N" or null adds nothing. Each call adds the error again, so building one map twice
		// would record it twice.
		if (per_ind_blo_agr != null && "S".equalsIgnoreCase(per_ind_blo_agr))
		{
			datos.addError("PFS_BLOQUEADA_AGRUPACION");
		}
		// Example: per_num_ult_agr "0" or "" still gives CAM_PFS_IND_AGRU "S", because only null
		// gives "N".
		if (per_num_ult_agr != null)
		{
			datos.put("CAM_PFS_IND_AGRU", "S");
		}
		else
		{
			datos.put("CAM_PFS_IND_AGRU", "N");
		}
	}
}
