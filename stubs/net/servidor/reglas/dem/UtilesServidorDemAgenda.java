// Stand-in: envio de mensajes a la agenda (bandeja de tareas) de Demanda; guarda cada mensaje recibido.
package net.servidor.reglas.dem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import local.seguridad.InterfaceSesionUsuario;
import net.interfaces.InterfaceInfoProceso;

public class UtilesServidorDemAgenda {

	private static final List<HashMap> mensajes = Collections.synchronizedList(new ArrayList<HashMap>());

	/** Mensajes recibidos, en orden: METODO, INFO_PROCESO, ENTIDADES_GESTORAS, ID_MENSAJE, ID_PK, PER_COD, DATOS_MENSAJE, SESION. */
	public static List<HashMap> getMensajes() {
		return mensajes;
	}

	public void enviarMensajeAgendaTutor(InterfaceInfoProceso ip, List entidadesGestoras, BigDecimal idMensaje,
			BigDecimal idPK, String perCod, HashMap datosMensaje, InterfaceSesionUsuario isu) {
		guardar("enviarMensajeAgendaTutor", ip, entidadesGestoras, idMensaje, idPK, perCod, datosMensaje, isu);
	}

	public void enviarMensajeAgenda(InterfaceInfoProceso ip, List<String> entidadesGestoras, BigDecimal idMensaje,
			BigDecimal idPK, HashMap datosMensaje, InterfaceSesionUsuario isu) {
		guardar("enviarMensajeAgenda", ip, entidadesGestoras, idMensaje, idPK, null, datosMensaje, isu);
	}

	private void guardar(String metodo, InterfaceInfoProceso ip, List entidadesGestoras, BigDecimal idMensaje,
			BigDecimal idPK, String perCod, HashMap datosMensaje, InterfaceSesionUsuario isu) {
		HashMap mensaje = new HashMap();
		mensaje.put("METODO", metodo);
		mensaje.put("INFO_PROCESO", ip);
		mensaje.put("ENTIDADES_GESTORAS", entidadesGestoras);
		mensaje.put("ID_MENSAJE", idMensaje);
		mensaje.put("ID_PK", idPK);
		mensaje.put("PER_COD", perCod);
		mensaje.put("DATOS_MENSAJE", datosMensaje);
		mensaje.put("SESION", isu);
		mensajes.add(mensaje);
	}
}
