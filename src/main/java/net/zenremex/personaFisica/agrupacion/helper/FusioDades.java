package net.zenremex.personaFisica.agrupacion.helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.clases.fecha.FechaException;
import net.zenremex.comunicaciones.EquivalenciasSispeSicas;
import net.obj.UtilesInfo;
import net.servidor.util.UtilsServidor;
import net.util.DeepClone;

/**
 * Single shared instance obtained through getInstance; the protected constructor only blocks
 * direct creation from outside the package and subclasses.
 */
public class FusioDades {
	private static FusioDades instance = null;

	protected FusioDades() {
		
    }

	public static synchronized FusioDades getInstance() {
		if (instance == null) {
			instance = new FusioDades();
		}
		return instance;
	}
	
	/**
	 * Every remote code must also exist locally. The principal row wins when both sides have it.
	 * An unknown code throws. Consumed keys are removed so the later passes cannot add them again.
	 */
	private void incorporarCondEspeRemo(Map<String, Map<String, Object>> condEspePrin, Map<String, Map<String, Object>> condEspeSecu, Map<String, Map<String, Object>> condEspeRemo, List<Map<String, Object>> salida) throws DatosException{
		for (Iterator<String> it = condEspeRemo.keySet().iterator(); it.hasNext();) {
			String key = it.next();
			if (condEspePrin.containsKey(key)){
				salida.add(condEspePrin.get(key));
				condEspePrin.remove(key);
			}else if (condEspeSecu.containsKey(key)){
				salida.add(condEspeSecu.get(key));
				condEspeSecu.remove(key);
			}else{
				throw new DatosException("ERROR GENERAL DATOS");
			}
		}
	}
	
	private void incorporarCondEspePrin(Map<String, Map<String, Object>> condEspePrin, Map<String, Map<String, Object>> condEspeSecu, Map<String, Map<String, Object>> condEspeRemo, List<Map<String, Object>> salida) throws DatosException{
		for (Iterator<String> it = condEspePrin.keySet().iterator(); it.hasNext();) {
			String key = it.next();// Codigo de condicion especial.
			// Buscar la que menos FECHA_INI incorpora.
			if (UtilsServidor.isValorPropio("CAM_PFS_COD_COL_PRO", key)){
				if (condEspeSecu.containsKey(key)){
					try{
						Fecha fechaPrin = new Fecha((String) condEspePrin.get(key).get("CAM_PFS_FEC_INI_COL_PRO"));
						Fecha fechaSecu = new Fecha((String) condEspeSecu.get(key).get("CAM_PFS_FEC_INI_COL_PRO"));
						// Ties go to the secondary row, because its date only has to be less than
						// or equal to the principal's.
						if (fechaSecu.isMenorIgualQue(fechaPrin)){
							salida.add(condEspeSecu.get(key));
						}else{
							salida.add(condEspePrin.get(key));
						}
						// Removal goes through the iterator, because removing from condEspePrin
						// directly while iterating it would throw ConcurrentModificationException.
						it.remove();
						condEspeSecu.remove(key);
					}catch(FechaException fe){
						DatosException de = new DatosException("ERROR GENERAL DATOS");
						de.setStackTrace(fe.getStackTrace());
						throw de;
					}
				}else {
					salida.add(condEspePrin.get(key));
					it.remove();
				}
			}
		}
	}
	
	private void incorporarCondEspeSecu(Map<String, Map<String, Object>> condEspePrin, Map<String, Map<String, Object>> condEspeSecu, Map<String, Map<String, Object>> condEspeRemo, List<Map<String, Object>> salida) throws DatosException{
		EquivalenciasSispeSicas.getInstancia();
		for (Iterator<String> it = condEspeSecu.keySet().iterator(); it.hasNext();) {
			String key = it.next();
			if (UtilsServidor.isValorPropio("CAM_PFS_COD_COL_PRO", key)){
				salida.add(condEspeSecu.get(key));
				it.remove();
			}
		}
	}
	
	
	/*
	 * Fusiona las condiciones especiales remotas, principales y secundarias en una unica lista,
	 * marcando todas las filas resultantes con el estado "3".
	 */
	public List<Map<String, Object>> fusionarCondicionesEspeciales(List<Map<String, Object>> lstCondEspePrin, List<Map<String, Object>> lstCondEspeSecu, List<Map<String, Object>> lstCondEspeRemo) throws DatosException{
		List<Map<String, Object>> salida = new ArrayList<Map<String, Object>>();
		if (lstCondEspePrin == null){
			lstCondEspePrin = new ArrayList<Map<String, Object>>();
		}
		if (lstCondEspeSecu == null){
			lstCondEspeSecu = new ArrayList<Map<String, Object>>();
		}
		if (lstCondEspeRemo == null){
			lstCondEspeRemo = new ArrayList<Map<String, Object>>();
		}
		// With all three inputs empty, nothing is cloned and an empty list is returned.
		if (lstCondEspePrin.isEmpty() && lstCondEspeSecu.isEmpty() && lstCondEspeRemo.isEmpty()){
			return salida;
		}

		/*
		 * La condición especial remota tiene prioridad sobre las locales y siempre se incorpora la primera -
		 * La de menor fecha de las locales tiene prioridad y se incorpora la segunda -
		 */
		Map<String, Map<String, Object>> condEspePrin = UtilsServidor.listToMap((List<Map<String, Object>>) DeepClone.clone(lstCondEspePrin), "CAM_PFS_COD_COL_PRO");
		Map<String, Map<String, Object>> condEspeSecu = UtilsServidor.listToMap((List<Map<String, Object>>) DeepClone.clone(lstCondEspeSecu), "CAM_PFS_COD_COL_PRO");
		Map<String, Map<String, Object>> condEspeRemo = UtilsServidor.listToMap((List<Map<String, Object>>) DeepClone.clone(lstCondEspeRemo), "CAM_PFS_COD_COL_PRO");
		
		// Recorrer Map de condicionesRemo e incorporarlos uno a uno en salida.
		incorporarCondEspeRemo(condEspePrin, condEspeSecu, condEspeRemo, salida);
		
		// Recorrer el map de lstPrin que no han sido incorporadas aún, comparando su fecha de inicio con la de las secundarias.
		incorporarCondEspePrin(condEspePrin, condEspeSecu, condEspeRemo, salida);
		
		// Recorrer el map de lstSecu que no han sido incorporadas aún.
		incorporarCondEspeSecu(condEspePrin, condEspeSecu, condEspeRemo, salida);

		// Applied once to the whole merged list, so remote-matched, principal and secondary rows
		// all end with state "3".
		UtilesInfo.cambiarEstadoFilasHijas(salida, "3");
		
		return salida;
	}


}
