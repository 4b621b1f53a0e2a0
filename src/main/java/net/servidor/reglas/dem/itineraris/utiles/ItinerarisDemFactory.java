package net.servidor.reglas.dem.itineraris.utiles;

import local.seguridad.InterfaceSesionUsuario;
import net.obj.InfoItinServer;

public final class ItinerarisDemFactory {

	private ItinerarisDemFactory() {
	}

	/** Consulta de itinerarios vacia, que el llamante completa con el documento. */
	public static InfoItinServer crearInfoItinServer(InterfaceSesionUsuario isu) {
		// Each call returns a new object with type, number and letter unset.
		return new InfoItinServer();
	}
}
