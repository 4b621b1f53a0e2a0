package net.zenremex.personaFisica.local;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import local.seguridad.InterfaceSesionUsuario;

import net.zenremex.clases.DatosException;
import net.util.datos.TablaHija;
import net.util.datos.ordenacion.OrdenadorInverso;
import net.util.datos.ordenacion.OrdenadorNumero;
import net.util.datos.ordenacion.OrdenadorString;

import org.apache.log4j.Logger;

public class TablaHijaPFS extends TablaHija {

    Logger myLog = Logger.getLogger(this.getClass());
    /**
     * Shared instance created on the first getInstancia call and returned unchanged afterwards.
     */
    static TablaHijaPFS instancia = null;

     /**
      * Metodo que devuelve una instancia de la clase
      * @return la instancia de TablaHijaPFS.
      */
    public static TablaHijaPFS getInstancia() {
        if (instancia == null)
	    	instancia = new TablaHijaPFS();
        return instancia;
    }//fin getInstancia


    /**
     * Constructor de TablaHijaPFS
     */
    protected  TablaHijaPFS() {
    }//fin constructor TablaHijaPFS


	
	/**
	 * Metodo que trata las condiciones especiales de una PFS para ser guardadas
	 */	
	public List tratarCondionesEspeciales(List aldatos, Map hmauditoria, String clave,Connection conexion, InterfaceSesionUsuario isu)  throws DatosException{
        // Applies the pending changes in a fixed order: delete, then insert, then modify, all on
        // the caller's connection. It returns the same list with its states updated.
        if(myLog.isDebugEnabled()) myLog.debug("tratarCondionesEspeciales(List aldatos, Map hmauditoria,String clave,Connection conexion, InterfaceSesionUsuario isu)");

		if(myLog.isDebugEnabled()) myLog.debug("tratarCondionesEspeciales:: Entrada "+aldatos +" "+clave);

		// New helper objects are built on every call. The audit date of each comes from its
		// constructor or from hmauditoria.
		PersonaFisicaModificacion modificarPFS = new PersonaFisicaModificacion(isu);
		PersonaFisicaBorrados borrarPFS = new PersonaFisicaBorrados(isu);
		PersonaFisicaAltas insertarPFS = new PersonaFisicaAltas(isu);
		
		//1? Borramos los marcados pmBORRADO
		borrarPFS.borrarCondicionesEspeciales(this.obtenerBorrados(aldatos),clave,hmauditoria,conexion);
		if(myLog.isDebugEnabled()) myLog.debug("tratarCondionesEspeciales:: Colectivos borrados");
        this.borrarBorrados(aldatos);

		//2? Guardamos los insertados pmNUEVO
		insertarPFS.insertarCondicionesEspeciales(this.obtenerInsertados(aldatos),clave,hmauditoria,conexion);
		if(myLog.isDebugEnabled()) myLog.debug("tratarCondionesEspeciales:: Colectivos insertados");
		this.cambiarEstadoInsertados(aldatos);

		//3? Guardamos los modificados pmMODIFICADO
		modificarPFS.modificarCondicionesEspeciales(this.obtenerModificados(aldatos), clave,conexion);
		if(myLog.isDebugEnabled()) myLog.debug("tratarCondionesEspeciales:: Colectivos modificados ");
		this.cambiarEstadoModificados(aldatos);
	
		if(myLog.isDebugEnabled()) myLog.debug("tratarCondionesEspeciales:: Salida "+aldatos);

		return aldatos;
	}
	

	/**
	 * Metodo que trata los llenguatges de una PFS para ser guardados
	 */	
	public List tractarLlenguatges(List aldatos, Map hmauditoria, String clave,Connection conexion, InterfaceSesionUsuario isu, String indicadorDiversitat)  throws DatosException{
		if(myLog.isDebugEnabled()) myLog.debug("tractarLlenguatges:: Entrada "+aldatos +" "+clave);

		PersonaFisicaBorrados borrarPFS = new PersonaFisicaBorrados(isu);
		PersonaFisicaAltas insertarPFS = new PersonaFisicaAltas(isu);
		
		//1? Borramos los marcados pmBORRADO
		if(indicadorDiversitat != null && (indicadorDiversitat == null || !indicadorDiversitat.equals("N"))) {
			//Primer esborrar els marcats i despres insertar els nous
			List llenguatgesABorrar = this.obtenerBorrados(aldatos);
			// Both subsets are read before borrarBorrados alters the list.
			List llenguatgesNous = this.obtenerInsertados(aldatos);
			
			if(llenguatgesABorrar.size() > 0) {
				borrarPFS.borrarLlenguatges(llenguatgesABorrar, clave, hmauditoria, conexion);
				if(myLog.isDebugEnabled()) myLog.debug("tractarLlenguatges:: Llenguatges esborrats");
		        this.borrarBorrados(aldatos);
			}

			//2? Guardamos los insertados pmNUEVO
			if(llenguatgesNous.size() > 0) {
				insertarPFS.insertarLlenguatges(llenguatgesNous, clave, hmauditoria, conexion);
				if(myLog.isDebugEnabled()) myLog.debug("tractarLlenguatges:: Llenguatges inserits");
				this.cambiarEstadoInsertados(aldatos);
			}
		} else {
			//Tots han de ser esborrats, l'indicador diversitat es nul o ha estat posat a 'N'
			borrarPFS.borrarLlenguatges(aldatos, clave, hmauditoria, conexion);			
		}

		return aldatos;
	}
	
	/**
	 * Metodo que ordena inversamente las condiciones especiales de una PFS y marca las 8 primeras
	 */	
	public List ordenarCondionesEspeciales(List datos){
		OrdenadorInverso ord = new OrdenadorInverso(new OrdenadorNumero("CAM_PFS_COD_COL_PRO",true));
		// Sorting works on a copy, so the caller's list keeps its order. The maps are shared,
		// though, so the marks below change the caller's records.
		datos = new ArrayList(datos);
		Collections.sort(datos,ord);
		
		// With 10 records, positions 0 to 7 get "S" where unflagged, and positions 8 and 9 lose
		// any flag.
		marcarRegistrosAMandar(datos,8,"CAM_PFS_IND_SEP_COL_PRO");
		return datos;
	}
	
	/**
	 * M?todo que se encarga de marcar la situaci?n de los registros a enviar (para forzar la inserci?n)
	 */	
	private void marcarRegistrosAMandar(List datos,int numeroRegistros,String campoMarca){
		if(datos != null){
			for(int i=0;i<datos.size();i++){
				Map registro = (Map)datos.get(i);
				String marcaActual = (String)registro.get(campoMarca);
				// Only records whose flag actually changes are marked for modification.
				if(i<numeroRegistros){
					if(marcaActual == null){
						registro.put(campoMarca,"S");
						marcarRegistroParaModificar(registro);
					}
				}
				else{
					if(marcaActual != null){
						registro.put(campoMarca,null);
						marcarRegistroParaModificar(registro);
					}
				}
			}//fin for
		}//fin if
	}//fin marcarRegistrosAMandar

	
	// Metodo que marca los registros acreditados con el valor indicado
	private void marcarRegistrosAcreditados(List datos,int numeroRegistros,String campoMarca, String campoAcreditacion, String valorAcreditacion){
			if(datos != null){
				for(int i=0;i<datos.size();i++){
					Map registro = (Map)datos.get(i);
					String marcaActual = (String)registro.get(campoMarca);
					String acredita = (String)registro.get(campoAcreditacion);
					// The limit counts list positions, not accredited records. With a limit of 2
					// and an unaccredited first record, only the second can be flagged.
					if(i<numeroRegistros && valorAcreditacion.equals(acredita)){
						if(marcaActual == null){
							registro.put(campoMarca,"S");
							marcarRegistroParaModificar(registro);
						}
					}
					else{
						if(marcaActual != null){
							registro.put(campoMarca,null);
							marcarRegistroParaModificar(registro);
						}
					}
				}//fin for
			}//fin if
		}//fin marcarRegistrosAcreditados


	/**
	 * M?todo que marca el registro como modificado
	 */	
	private void marcarRegistroParaModificar(Map reg){
		String situacion = (String)reg.get("CAM_ESTADO");
		// States "3" and "1" are left as they are. Any other state becomes "1".
		if(!situacion.equals("3") && !situacion.equals("1")) {
			reg.put("CAM_ESTADO","1");    	
		}
	}//fin marcarRegistroParaModificar
	

	//comparador especial para ordenar los colectivos protegidos de manera que l?gicamente queden por prioridad.
	private static class OrdenadorStringExcepciones extends OrdenadorString{
		private Set excepciones = new HashSet();
		private boolean excepcionesMaximas=true;
		
		public OrdenadorStringExcepciones (String campo,boolean nullMaximo,boolean comparaInicio,int nChars){
			super(campo,nullMaximo,comparaInicio,nChars);
		}

		public OrdenadorStringExcepciones (String campo,boolean nullMaximo){
			super(campo,nullMaximo);
		}
		
		public void addExcepcion(String excep){
			this.excepciones.add(excep);
		}
		
		public void setExcepcionesMaximas(boolean valor){
			this.excepcionesMaximas=valor;
		}
		
		protected int comparaValorCampo(String valor,String valor1){
			boolean excepcion=this.excepciones.contains(valor);
			boolean excepcion1=this.excepciones.contains(valor1);
			int coeficiente = 1;
			if(!this.excepcionesMaximas){
				coeficiente=-1;
			}
			if(excepcion && !excepcion1){
		    	return 1*coeficiente;
			}
			else if(!excepcion && excepcion1){
				return -1*coeficiente;
			}
			else if(excepcion && excepcion1){
				// Two exceptions compare equal, so their relative order depends only on the sort
				// being stable.
				return 0;
			}
			else{
				// Values outside the set use plain String ordering.
				return valor.compareTo(valor1);
			}
		} 
	}
	
}//fin class TablaHijaPFS
