/* Stand-in de SISPE, el sistema nacional al que se llega por Tuxedo: un registro nacional en memoria, compartido por
   todas las instancias (personas por documento, niveles, cambios de identificador, historiales y agrupaciones). */
package net.zenremex.comunicaciones;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import local.seguridad.InterfaceSesionUsuario;
import net.obj.InfoComunicaciones;
import net.util.DeepClone;
import net.util.datos.TablaHija;
import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.personaFisica.local.PersonaFisica;

import org.apache.log4j.Logger;

public class InterfaceServicioComunicaciones {

	Logger myLog = Logger.getLogger(this.getClass());

	private static final String[] DOC = { "CAM_PFS_TIP_DOC", "CAM_PFS_NUM_DOC", "CAM_PFS_LET_DOC" };
	private static final String[] NUE = { "CAM_PFS_TIP_DOC_NUE", "CAM_PFS_NUM_DOC_NUE", "CAM_PFS_LET_DOC_NUE" };
	private static final String[] NUEVO = { "TIPO_DOCUMENTO_IDENTIDAD_NUEVO", "NUMERO_DOCUMENTO_IDENTIDAD_NUEVO",
			"LETRA_DOCUMENTO_IDENTIDAD_NUEVO" };
	private static final String[] PFP = { "CAM_TIPO_DOC_NIF_PFP_AGRU", "CAM_NUM_DOC_NIF_PFP_AGRU", "CAM_LET_DOC_NIF_PFP_AGRU" };
	private static final String[] PFS = { "CAM_TIPO_DOC_NIF_PFS_AGRU", "CAM_NUM_DOC_NIF_PFS_AGRU", "CAM_LET_DOC_NIF_PFS_AGRU" };
	private static final String[] PFR = { "CAM_TIPO_DOC_NIF_PFR_AGRU", "CAM_NUM_DOC_NIF_PFR_AGRU", "CAM_LET_DOC_NIF_PFR_AGRU" };
	private static final String[] AGRU_PFP = { "CAM_TIP_DOC_AGRU_PFP_AGRU", "CAM_NUM_DOC_AGRU_PFP_AGRU", "CAM_LET_DOC_AGRU_PFP_AGRU" };
	private static final String[] AGRU_PFS = { "CAM_TIP_DOC_AGRU_PFS_AGRU", "CAM_NUM_DOC_AGRU_PFS_AGRU", "CAM_LET_DOC_AGRU_PFS_AGRU" };
	/** Campos que la comunidad no cambia: documento, bloqueo y claves de fila. */
	private static final Set<String> NO_APLICABLES = new HashSet<String>(Arrays.asList("CAM_PFS_TIP_DOC", "CAM_PFS_NUM_DOC",
			"CAM_PFS_LET_DOC", "CAM_PFS_IND_BLOQ_AGR", "CAM_PFS_COD_COL_PRO", "CAM_PFS_FEC_INI_COL_PRO", "CAM_PFS_FEC_REAL_COL_PRO"));
	/** Campos de SISPE que en la respuesta prevalecen sobre la peticion. */
	private static final Set<String> DE_SISPE = new HashSet<String>(Arrays.asList("CAM_PFS_IND_BLOQ_AGR",
			"CAM_PFS_NUM_ULT_AGR", "CAM_PFS_FEC_DES"));
	private static final String[] FILA_NOM_APE = { "CAM_PFS_TIP_DOC", "CAM_PFS_NUM_DOC", "CAM_PFS_LET_DOC", "CAM_PFS_NOM",
			"CAM_PFS_APE_1", "CAM_PFS_APE_2", "CAM_PFS_SEX" };
	private static final int MAX_NOM_APE = 50;
	private static final List<String> ANULADAS = Arrays.asList("A", "K", "L");
	private static final String LETRAS = "TRWAGMYFPDXBNJZSQVHLCKE";

	private static final Map<String, HashMap> personas = new HashMap<String, HashMap>();
	private static final Map<String, String[]> redirecciones = new HashMap<String, String[]>();
	private static final Map<String, List> histCondEspe = new HashMap<String, List>();
	private static final Map<String, List> histConf = new HashMap<String, List>();
	private static final Map<String, HashMap> agrupaciones = new LinkedHashMap<String, HashMap>();
	private static int ultimaAgrupacion = 0;
	private static long ultimoNumeroH = 90000000L;

	private interface Operacion {
		void ejecuta(InfoComunicaciones out) throws Exception;
	}

	/** La respuesta parte de la peticion; los errores de negocio van en getErrores(). */
	private InfoComunicaciones responde(InfoComunicaciones in, Operacion op) throws DatosException {
		InfoComunicaciones out = new InfoComunicaciones();
		out.putAll(in);
		try {
			synchronized (personas) {
				op.ejecuta(out);
			}
			if (!out.getErrores().isEmpty()) {
				out.put("ERRORES", out.getErrores());
			}
		} catch (DatosException de) {
			throw de;
		} catch (Exception e) {
			myLog.error("Error en SISPE", e);
			throw new DatosException("ERROR GENERAL REMOTO");
		}
		return out;
	}

	public InfoComunicaciones consultaPersonaFisica(InterfaceSesionUsuario isu, InfoComunicaciones in) throws DatosException {
		return responde(in, out -> {
			String[] d = doc(in, DOC);
			String[] actual = resuelve(d);
			HashMap reg = personas.get(clave(actual));
			if (reg == null) {
				out.addError("NO_EXISTE_PFS");
			} else if (actual != d) {
				pon(out, NUEVO, actual);
			} else {
				completa(out, reg);
			}
		});
	}

	public InfoComunicaciones consultaPersonaFisicaNomApe(InterfaceSesionUsuario isu, InfoComunicaciones in)
			throws DatosException {
		return responde(in, out -> {
			String ape1 = texto(in.get("CAM_PFS_APE_1")), ape2 = texto(in.get("CAM_PFS_APE_2")), nom = texto(in.get("CAM_PFS_NOM"));
			String prov = texto(in.get("CAM_PFS_PRO_RES"));
			String campoNom = "S".equalsIgnoreCase(texto(in.get("CAM_PFS_SEL_CAF"))) ? "_CAF" : "CAM_PFS_NOM";
			ArrayList lista = new ArrayList();
			for (HashMap reg : personas.values()) {
				if (igual(ape1, reg.get("CAM_PFS_APE_1")) && igual(ape2, reg.get("CAM_PFS_APE_2")) && igual(nom, reg.get(campoNom))
						&& (prov == null || String.valueOf(reg.get("CAM_PFS_MUN_RES")).startsWith(prov))) {
					InfoComunicaciones fila = new InfoComunicaciones();
					for (String campo : FILA_NOM_APE) {
						if (reg.get(campo) != null) {
							fila.put(campo, reg.get(campo));
						}
					}
					if (texto(reg.get("CAM_PFS_FEC_NAC")) != null) {
						fila.put("CAM_PFS_FEC_NAC", new Fecha((String) reg.get("CAM_PFS_FEC_NAC")).getFechaCorta());
					}
					lista.add(fila);
				}
			}
			out.put("CAM_BUFER_NUM_ENCONTRADOS", String.valueOf(lista.size()));
			if (lista.size() > MAX_NOM_APE) {
				out.put("PFS_MAX_CONS_NOM_APE", String.valueOf(MAX_NOM_APE));
			} else {
				out.put("AGR_PFS_CONSULTADAS", lista);
			}
		});
	}

	public InfoComunicaciones altaPersonaFisica(InterfaceSesionUsuario isu, InfoComunicaciones in) throws DatosException {
		return responde(in, out -> {
			String[] d = doc(in, DOC);
			if (personas.containsKey(clave(d)) || redirecciones.containsKey(clave(d))) {
				out.addError("EXISTE_PFS");
				return;
			}
			HashMap reg = new HashMap();
			pon(reg, DOC, d);
			aplica(isu, clave(d), reg, in, false);
			personas.put(clave(d), reg);
			completa(out, reg);
		});
	}

	public InfoComunicaciones modificaPersonaFisica(InterfaceSesionUsuario isu, InfoComunicaciones in) throws DatosException {
		return responde(in, out -> {
			String k = clave(resuelve(doc(in, DOC)));
			HashMap reg = compruebaNivel(out, personas.get(k), in);
			if (reg != null) {
				aplica(isu, k, reg, in, true);
				completa(out, reg);
			}
		});
	}

	public InfoComunicaciones activaPersonaFisica(InterfaceSesionUsuario isu, InfoComunicaciones in) throws DatosException {
		return responde(in, out -> {
			String[] d = doc(in, DOC);
			String[] actual = resuelve(d);
			HashMap reg = personas.get(clave(actual));
			if (reg == null) {
				out.addError("NO_EXISTE_PFS");
				return;
			}
			aplica(isu, clave(actual), reg, in, false);
			reg.remove("CAM_PFS_FEC_DES");
			completa(out, reg);
			if (actual != d) {
				pon(out, NUEVO, actual);
			}
		});
	}

	public InfoComunicaciones desactivaPersonaFisica(InterfaceSesionUsuario isu, InfoComunicaciones in) throws DatosException {
		return responde(in, out -> {
			HashMap reg = compruebaNivel(out, personas.get(clave(resuelve(doc(in, DOC)))), in);
			if (reg != null) {
				String fecha = texto(in.get("CAM_PFS_FEC_DES"));
				reg.put("CAM_PFS_FEC_DES", fecha != null ? fecha : new Fecha().fechaAString());
				nivel(reg, in);
				completa(out, reg);
			}
		});
	}

	public InfoComunicaciones borraPersonaFisica(InterfaceSesionUsuario isu, InfoComunicaciones in) throws DatosException {
		return responde(in, out -> {
			String k = clave(resuelve(doc(in, DOC)));
			if (compruebaNivel(out, personas.get(k), in) != null) {
				borra(k);
			}
		});
	}

	public InfoComunicaciones cambioIdentificadorPersonaFisica(InterfaceSesionUsuario isu, InfoComunicaciones in,
			boolean envioBloque1) throws DatosException {
		return responde(in, out -> {
			String k = clave(resuelve(doc(in, DOC)));
			HashMap reg = personas.get(k);
			if (reg == null) {
				out.addError("NO_EXISTE_PFS");
				return;
			}
			String[] n = doc(in, NUE);
			if (n[1] == null && "H".equalsIgnoreCase(n[0])) {
				n[1] = nuevoNumeroH();
			}
			if (n[1] != null && n[2] == null) {
				n[2] = letra(n[1]);
			}
			String kn = clave(n);
			if (n[0] == null || n[1] == null || personas.containsKey(kn) || redirecciones.containsKey(kn)) {
				out.addError("EXISTE_PFS");
				return;
			}
			personas.put(kn, personas.remove(k));
			pon(reg, DOC, n);
			redirecciones.put(k, n);
			histCondEspe.put(kn, histCondEspe.remove(k));
			histConf.put(kn, histConf.remove(k));
			if (envioBloque1) {
				aplica(isu, kn, reg, in, true);
			} else {
				nivel(reg, in);
			}
			completa(out, reg);
			pon(out, NUEVO, n);
		});
	}

	public InfoComunicaciones consultaHistorialCondicionesEspecialesPFS(InterfaceSesionUsuario isu, InfoComunicaciones in)
			throws DatosException {
		return responde(in, out -> {
			String colectivo = texto(in.get("CAM_HIS_COL_PRO_COL_PRO_CONS"));
			ArrayList filas = new ArrayList();
			List hist = histCondEspe.get(clave(resuelve(doc(in, DOC))));
			for (int i = 0; hist != null && i < hist.size(); i++) {
				Map fila = (Map) hist.get(i);
				if ((colectivo == null || colectivo.equals(fila.get("CAM_PFS_HIS_COL_PRO_IND")))
						&& enRango(fila.get("CAM_PFS_HIS_COL_PRO_FEC_INI"), in.get("CAM_HIS_COL_PRO_FEC_INI_CONS"),
								in.get("CAM_HIS_COL_PRO_FEC_FIN_CONS"))) {
					filas.add(DeepClone.clone(fila));
				}
			}
			if (filas.isEmpty()) {
				out.addError("PFS_NO_EXISTE_HISTORIAL_COND_ESPECIALES");
			} else {
				out.put("AGR_HIS_COL_PRO_PFS_CONSULTADOS", filas);
			}
		});
	}

	public InfoComunicaciones consultaHistorialConfidencialidadPFS(InterfaceSesionUsuario isu, InfoComunicaciones in)
			throws DatosException {
		return responde(in, out -> {
			ArrayList filas = new ArrayList();
			List hist = histConf.get(clave(resuelve(doc(in, DOC))));
			for (int i = 0; hist != null && i < hist.size(); i++) {
				Map fila = (Map) hist.get(i);
				if (enRango(fila.get("CAM_PFS_HIS_CONF_FEC_INI"), in.get("CAM_HIS_CONF_FEC_INI_CONS"),
						in.get("CAM_HIS_CONF_FEC_FIN_CONS"))) {
					filas.add(DeepClone.clone(fila));
				}
			}
			if (filas.isEmpty()) {
				out.addError("PFS_NO_EXISTE_HISTORIAL_CONFIDENCIALIDAD");
			} else {
				out.put("AGR_HIS_CONF_PFS_CONSULTADOS", filas);
			}
		});
	}

	public InfoComunicaciones agrupa(InterfaceSesionUsuario isu, InfoComunicaciones in) throws DatosException {
		return responde(in, out -> {
			String[] p = resuelve(doc(in, PFP)), s = resuelve(doc(in, PFS));
			HashMap regPri = personas.get(clave(p)), regSec = personas.get(clave(s));
			if (!agrupables(out, regPri, regSec)) {
				return;
			}
			String claveAgr = String.format("%08d", ++ultimaAgrupacion);
			String[] r = { "H", nuevoNumeroH(), null };
			r[2] = letra(r[1]);
			HashMap regRes = DeepClone.clone(regPri);
			pon(regRes, DOC, r);
			regRes.put("IND_NIV_01", "1");
			regRes.put("CAM_PFS_IND_BLOQ_AGR", "N");
			regRes.put("CAM_PFS_NUM_ULT_AGR", claveAgr);
			regRes.remove("CAM_PFS_FEC_DES");
			personas.put(clave(r), regRes);
			histCondEspe.put(clave(r), DeepClone.clone(histCondEspe.get(clave(p))));
			histConf.put(clave(r), DeepClone.clone(histConf.get(clave(p))));
			HashMap agr = new HashMap();
			agr.put("_ULT_AGR_PRI", regPri.get("CAM_PFS_NUM_ULT_AGR"));
			agr.put("_ULT_AGR_SEC", regSec.get("CAM_PFS_NUM_ULT_AGR"));
			for (HashMap reg : Arrays.asList(regPri, regSec)) {
				reg.put("CAM_PFS_IND_BLOQ_AGR", "S");
				reg.put("CAM_PFS_NUM_ULT_AGR", claveAgr);
			}
			agr.put("CAM_CLAV_AGRU", claveAgr);
			agr.put("CAM_ESTA_AGRU", "FA");
			pon(agr, PFP, doc(in, PFP));
			pon(agr, PFS, doc(in, PFS));
			pon(agr, AGRU_PFP, p);
			pon(agr, AGRU_PFS, s);
			pon(agr, PFR, r);
			sella(isu, agr, "");
			agrupaciones.put(claveAgr, agr);
			out.put("AGR_AGRUPACION_PF", vista(agr));
		});
	}

	public InfoComunicaciones validaAgrupacion(InterfaceSesionUsuario isu, InfoComunicaciones in) throws DatosException {
		return responde(in, out -> {
			String[] p = resuelve(doc(in, PFP)), s = resuelve(doc(in, PFS));
			if (agrupables(out, personas.get(clave(p)), personas.get(clave(s)))) {
				HashMap agr = new HashMap();
				pon(agr, PFP, doc(in, PFP));
				pon(agr, PFS, doc(in, PFS));
				pon(agr, AGRU_PFP, p);
				pon(agr, AGRU_PFS, s);
				out.put("AGR_AGRUPACION_PF", vista(agr));
			}
		});
	}

	public InfoComunicaciones anulaAgrupacionPFS(InterfaceSesionUsuario isu, InfoComunicaciones in) throws DatosException {
		return responde(in, out -> {
			HashMap agr = agrupacion(out, in);
			if (agr == null) {
				return;
			}
			String estado = (String) agr.get("CAM_ESTA_AGRU");
			if (ANULADAS.contains(estado) || "B".equals(estado) || "N".equals(estado)) {
				out.addError("PFS_AGRU_AGRU_ESTADO_ERRONEO");
				return;
			}
			boolean realizada = "R".equals(estado) || Arrays.asList("FB", "R", "B", "N").contains(in.get("CAM_ESTA_AGRU"));
			agr.put("CAM_ESTA_AGRU", realizada ? "A" : "L");
			desbloquea(agr, true);
			borra(clave(doc(agr, PFR)));
			sella(isu, agr, "_ANU");
			sella(isu, agr, "_CAM_EST");
			out.put("AGR_AGRUPACION_PF", vista(agr));
		});
	}

	public InfoComunicaciones desbloqueaAgrupacionPFS(InterfaceSesionUsuario isu, InfoComunicaciones in) throws DatosException {
		return responde(in, out -> {
			HashMap agr = agrupacion(out, in);
			if (agr == null) {
				return;
			}
			if (ANULADAS.contains(agr.get("CAM_ESTA_AGRU"))) {
				out.addError("PFS_AGRU_AGRU_ESTADO_ERRONEO");
				return;
			}
			agr.put("CAM_ESTA_AGRU", "R");
			desbloquea(agr, false);
			sella(isu, agr, "_CAM_EST");
			out.put("AGR_AGRUPACION_PF", vista(agr));
		});
	}

	public InfoComunicaciones consultaAgrupacionPFS(InterfaceSesionUsuario isu, InfoComunicaciones in) throws DatosException {
		return responde(in, out -> {
			Map filtro = in.get("AGR_DATOS_CONSULTA") == null ? new HashMap() : (Map) in.get("AGR_DATOS_CONSULTA");
			List<String> campos = new ArrayList<String>(Arrays.asList("CAM_ESTA_AGRU"));
			for (String[] k : Arrays.asList(PFP, PFS, PFR, AGRU_PFP, AGRU_PFS)) {
				campos.addAll(Arrays.asList(k));
			}
			String clave = claveAgrupacion(filtro.get("CAM_CLAV_AGRU"));
			List lista = new ArrayList();
			for (HashMap agr : agrupaciones.values()) {
				boolean coincide = clave == null || clave.equals(agr.get("CAM_CLAV_AGRU"));
				for (String campo : campos) {
					coincide &= texto(filtro.get(campo)) == null || texto(filtro.get(campo)).equalsIgnoreCase(texto(agr.get(campo)));
				}
				Object dia = filtro.get("CAM_FECHA_AGRU");
				if (coincide && enRango(agr.get("CAM_FECHA_AGRU"), texto(dia) != null ? dia : filtro.get("CAM_FECHA_DESDE_CONS_AGRU"),
						texto(dia) != null ? dia : filtro.get("CAM_FECHA_HASTA_CONS_AGRU"))) {
					lista.add(vista(agr));
				}
			}
			out.put("AGR_AGRUPF_CONSULTADAS", lista);
		});
	}

	public InfoComunicaciones modificaAgrupacionPF(InterfaceSesionUsuario isu, InfoComunicaciones in) throws DatosException {
		return responde(in, out -> {
			HashMap agr = agrupacion(out, in);
			if (agr == null) {
				return;
			}
			String estado = texto(in.get("CAM_ESTA_AGRU"));
			if (estado != null && !estado.equals(agr.get("CAM_ESTA_AGRU"))) {
				agr.put("CAM_ESTA_AGRU", estado);
				sella(isu, agr, "_CAM_EST");
			}
			out.put("AGR_AGRUPACION_PF", vista(agr));
		});
	}

	/** Guarda los campos SISPE de la peticion (copias); con nulosBorran un campo nulo o vacio se borra. */
	private static void aplica(InterfaceSesionUsuario isu, String clave, HashMap reg, Map in, boolean nulosBorran)
			throws Exception {
		String confAnt = conf(reg.get("CAM_PFS_IND_CONF"));
		List colAnt = (List) reg.get("AGR_PFS_COL_PRO");
		for (Object o : PersonaFisica.datosSispe) {
			String campo = (String) o;
			Object valor = in.get(campo);
			if (!in.containsKey(campo) || NO_APLICABLES.contains(campo)) {
				continue;
			}
			if (valor == null || valor.toString().trim().length() == 0) {
				if (nulosBorran) {
					reg.remove(campo);
				}
			} else {
				reg.put(campo, "AGR_PFS_COL_PRO".equals(campo) ? colectivosSispe((List) valor) : DeepClone.clone(valor));
			}
		}
		if (texto(in.get("CAM_PFS_CAF")) != null) {
			reg.put("_CAF", texto(in.get("CAM_PFS_CAF")));
		}
		nivel(reg, in);
		String ahora = new Fecha().fechaAString();
		List colNue = (List) reg.get("AGR_PFS_COL_PRO");
		List hist = histCondEspe.computeIfAbsent(clave, c -> new ArrayList());
		historiaColectivos(isu, hist, colNue, colAnt, "S", ahora);
		historiaColectivos(isu, hist, colAnt, colNue, "N", ahora);
		String confNue = conf(reg.get("CAM_PFS_IND_CONF"));
		if (!confNue.equals(confAnt)) {
			List histC = histConf.computeIfAbsent(clave, c -> new ArrayList());
			HashMap fila = new HashMap();
			fila.put("CAM_PFS_HIS_CONF_FEC_AUD", ahora);
			fila.put("CAM_PFS_HIS_CONF_IND_CONF", confNue);
			fila.put("CAM_PFS_HIS_CONF_FEC_INI", texto(reg.get("CAM_PFS_FEC_IND_CONF")) != null ? reg.get("CAM_PFS_FEC_IND_CONF") : ahora);
			fila.put("CAM_PFS_HIS_CONF_UAG", isu.getCodigoUAGEntidadGestora());
			fila.put("CAM_PFS_HIS_CONF_USU", isu.getIdUsuario());
			fila.put("CAM_PFS_HIS_AUD_DML", histC.isEmpty() ? "I" : "U");
			histC.add(fila);
		}
	}

	/** Anota con indicador de actividad ind las filas de la lista que no estan en la otra. */
	private static void historiaColectivos(InterfaceSesionUsuario isu, List hist, List lista, List otra, String ind,
			String ahora) {
		Set<String> enOtra = new HashSet<String>();
		for (int i = 0; otra != null && i < otra.size(); i++) {
			enOtra.add(idColectivo((Map) otra.get(i)));
		}
		for (int i = 0; lista != null && i < lista.size(); i++) {
			Map col = (Map) lista.get(i);
			if (!enOtra.contains(idColectivo(col))) {
				HashMap fila = new HashMap();
				fila.put("CAM_PFS_HIS_COL_PRO_IND", col.get("CAM_PFS_COD_COL_PRO"));
				fila.put("CAM_PFS_HIS_COL_PRO_FEC_INI", col.get("CAM_PFS_FEC_INI_COL_PRO"));
				fila.put("CAM_PFS_HIS_COL_PRO_FEC_REAL", col.get("CAM_PFS_FEC_REAL_COL_PRO"));
				fila.put("CAM_PFS_HIS_COL_PRO_IND_ACT", ind);
				fila.put("CAM_PFS_HIS_COL_PRO_UAG", isu.getCodigoUAGEntidadGestora());
				fila.put("AUD_FEC", ahora);
				hist.add(fila);
			}
		}
	}

	/** Colectivo y dia de inicio (la fecha llega con o sin hora). */
	private static String idColectivo(Map col) {
		String inicio = texto(col.get("CAM_PFS_FEC_INI_COL_PRO"));
		return col.get("CAM_PFS_COD_COL_PRO") + "|" + (inicio == null ? null : inicio.substring(0, Math.min(10, inicio.length())));
	}

	private static String conf(Object indConf) {
		return "S".equals(texto(indConf)) ? "S" : "N";
	}

	/** Las condiciones especiales como las guarda SISPE: sin las borradas ni los codigos propios de SICAS. */
	private static ArrayList colectivosSispe(List filas) {
		ArrayList lista = new ArrayList();
		EquivalenciasSispeSicas equi = EquivalenciasSispeSicas.getInstancia();
		for (Object o : filas) {
			Map fila = (Map) o;
			String codigo = equi.traduceEquivalenciaSicasSispe("CONDESPE", texto(fila.get("CAM_PFS_COD_COL_PRO")));
			if (codigo != null && !TablaHija.BORRADO.equals(fila.get("CAM_ESTADO"))) {
				HashMap col = new HashMap();
				col.put("CAM_PFS_COD_COL_PRO", codigo);
				col.put("CAM_PFS_FEC_INI_COL_PRO", fila.get("CAM_PFS_FEC_INI_COL_PRO"));
				col.put("CAM_PFS_FEC_REAL_COL_PRO", fila.get("CAM_PFS_FEC_REAL_COL_PRO"));
				lista.add(col);
			}
		}
		return lista;
	}

	private static void nivel(HashMap reg, Map in) {
		if (texto(in.get("IND_NIV_01")) != null) {
			reg.put("IND_NIV_01", texto(in.get("IND_NIV_01")));
		}
	}

	/** La persona, si existe y la peticion parte de su nivel (IND_NIV_00, si lo trae); si no, null con el error. */
	private static HashMap compruebaNivel(InfoComunicaciones out, HashMap reg, Map in) {
		if (reg == null) {
			out.addError("NO_EXISTE_PFS");
			return null;
		}
		String guardado = texto(reg.get("IND_NIV_01")), anterior = texto(in.get("IND_NIV_00"));
		if (anterior == null) {
			return reg;
		}
		boolean igual;
		try {
			igual = Long.parseLong(guardado) == Long.parseLong(anterior);
		} catch (RuntimeException e) {
			igual = guardado != null && guardado.equals(anterior);
		}
		if (!igual) {
			out.addError("INDICADORES_DIFERENTES");
			return null;
		}
		return reg;
	}

	/** Respuesta = peticion completada con el registro (copias); los campos propios de SISPE prevalecen. */
	private static void completa(InfoComunicaciones out, Map reg) {
		for (Object o : reg.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			String campo = (String) e.getKey();
			if (!campo.startsWith("_") && e.getValue() != null && (out.get(campo) == null || DE_SISPE.contains(campo))) {
				out.put(campo, DeepClone.clone(e.getValue()));
			}
		}
	}

	private static HashMap vista(HashMap agr) {
		HashMap vista = new HashMap();
		for (Object o : agr.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			if (!((String) e.getKey()).startsWith("_") && e.getValue() != null) {
				vista.put(e.getKey(), e.getValue());
			}
		}
		return vista;
	}

	private static void borra(String k) {
		personas.remove(k);
		histCondEspe.remove(k);
		histConf.remove(k);
		redirecciones.values().removeIf(d -> clave(d).equals(k));
	}

	private static boolean agrupables(InfoComunicaciones out, HashMap regPri, HashMap regSec) {
		if (regPri == null) {
			out.addError("PFS_AGRU_PFS_PRI_NO_EXISTE");
		}
		if (regSec == null) {
			out.addError("PFS_AGRU_PFS_SEC_NO_EXISTE");
		}
		if (regPri != null && regPri == regSec) {
			out.addError("PFS_AGRU_PFS_IGUALES");
		}
		for (HashMap reg : Arrays.asList(regPri, regSec)) {
			if (reg != null && "S".equals(reg.get("CAM_PFS_IND_BLOQ_AGR")) && !out.getErrores().contains("PFS_BLOQUEADA_AGRUPACION")) {
				out.addError("PFS_BLOQUEADA_AGRUPACION");
			}
			if (reg != null && texto(reg.get("CAM_PFS_FEC_DES")) != null && !out.getErrores().contains("PFS_AGRU_NO_PERM_PF_ACTIVA")) {
				out.addError("PFS_AGRU_NO_PERM_PF_ACTIVA");
			}
		}
		return out.getErrores().isEmpty();
	}

	/** Desbloquea principal y secundaria; al anular, les devuelve su ultima agrupacion anterior. */
	private static void desbloquea(HashMap agr, boolean restaura) {
		String[][] docs = { doc(agr, AGRU_PFP), doc(agr, AGRU_PFS) };
		String[] anteriores = { (String) agr.get("_ULT_AGR_PRI"), (String) agr.get("_ULT_AGR_SEC") };
		for (int i = 0; i < 2; i++) {
			HashMap reg = personas.get(clave(resuelve(docs[i])));
			if (reg != null) {
				reg.put("CAM_PFS_IND_BLOQ_AGR", "N");
				if (restaura) {
					reg.put("CAM_PFS_NUM_ULT_AGR", anteriores[i] == null ? "" : anteriores[i]);
				}
			}
		}
	}

	private static HashMap agrupacion(InfoComunicaciones out, Map in) {
		HashMap agr = agrupaciones.get(claveAgrupacion(in.get("CAM_CLAV_AGRU")));
		if (agr == null) {
			out.addError("PFS_AGRU_AGRU_NO_EXISTE");
		}
		return agr;
	}

	private static String claveAgrupacion(Object valor) {
		String clave = texto(valor);
		return clave != null && clave.matches("\\d{1,8}") ? String.format("%08d", Long.parseLong(clave)) : clave;
	}

	private static void sella(InterfaceSesionUsuario isu, HashMap agr, String sufijo) throws Exception {
		Fecha ahora = new Fecha();
		agr.put("CAM_FECHA_AGRU" + sufijo, ahora.getFechaCorta());
		agr.put("CAM_HORA_AGRU" + sufijo, ahora.fechaAString().substring(11));
		agr.put("CAM_USUARIO_AGRU" + sufijo, isu.getIdUsuario());
	}

	private static boolean enRango(Object fecha, Object desde, Object hasta) throws Exception {
		Fecha f = new Fecha((String) fecha);
		return (texto(desde) == null || f.comparaFechas(new Fecha(texto(desde)), false) >= 0)
				&& (texto(hasta) == null || f.comparaFechas(new Fecha(texto(hasta)), false) <= 0);
	}

	private static String nuevoNumeroH() {
		String numero;
		boolean usado;
		do {
			numero = String.valueOf(++ultimoNumeroH);
			String prefijo = "H|" + numero + "|";
			usado = personas.keySet().stream().anyMatch(k -> k.startsWith(prefijo))
					|| redirecciones.keySet().stream().anyMatch(k -> k.startsWith(prefijo));
		} while (usado);
		return numero;
	}

	private static String letra(String numero) {
		return String.valueOf(LETRAS.charAt((int) (Long.parseLong(numero) % 23)));
	}

	/** Documento vigente: sigue los cambios de identificador; sin cambios devuelve el mismo array. */
	private static String[] resuelve(String[] d) {
		String[] actual = d;
		while (redirecciones.containsKey(clave(actual))) {
			actual = redirecciones.get(clave(actual));
		}
		return actual;
	}

	private static boolean igual(String criterio, Object valor) {
		return criterio == null || criterio.equalsIgnoreCase(texto(valor));
	}

	private static String texto(Object valor) {
		String s = valor == null ? null : valor.toString().trim();
		return s == null || s.length() == 0 ? null : s;
	}

	private static String[] doc(Map m, String[] k) {
		return new String[] { texto(m.get(k[0])), texto(m.get(k[1])), texto(m.get(k[2])) };
	}

	private static String clave(String[] d) {
		return d[0] + "|" + d[1] + "|" + d[2];
	}

	private static void pon(Map m, String[] k, String[] d) {
		for (int i = 0; i < 3; i++) {
			m.put(k[i], d[i]);
		}
	}
}
