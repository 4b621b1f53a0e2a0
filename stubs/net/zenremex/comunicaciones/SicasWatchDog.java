/* Stand-in del vigilante de los servicios Tuxedo de SISPE: todos disponibles salvo los de la propiedad sicas.tuxedo.servicios.caidos (lista separada por comas). */
package net.zenremex.comunicaciones;

public class SicasWatchDog {

	public static boolean servicioDisponible(String servicio) {
		for (String caido : System.getProperty("sicas.tuxedo.servicios.caidos", "").split(",")) {
			if (caido.trim().equalsIgnoreCase(servicio)) {
				return false;
			}
		}
		return true;
	}
}
