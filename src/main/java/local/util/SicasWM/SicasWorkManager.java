package local.util.SicasWM;

/**
 * Gestor de trabajos del servidor: ejecuta el trabajo que recibe y vuelve cuando ha acabado.
 */
public class SicasWorkManager {

	private static final SicasWorkManager instancia = new SicasWorkManager();

	public static SicasWorkManager getInstance() {
		return instancia;
	}

	public void ejecutar(Runnable trabajo) throws SicasWorkException {
		// Runs on the calling thread; only runtime exceptions are wrapped, Error subclasses
		// propagate unchanged.
		try {
			trabajo.run();
		} catch (RuntimeException e) {
			throw new SicasWorkException("Error en el trabajo " + trabajo, e);
		}
	}
}
