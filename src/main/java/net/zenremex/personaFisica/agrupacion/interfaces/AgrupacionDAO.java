/*
 * Declares the database-side operations on person groupings, each taking the PersonaFisica and an
 * open JDBC Connection that the caller supplies. They create a grouping, modify it or change its
 * state; query groupings by data, by state, by key or by a finish-date range; and read, add or
 * delete the notices stored under a grouping key.
 */
package net.zenremex.personaFisica.agrupacion.interfaces;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.personaFisica.local.PersonaFisica;
import net.obj.InfoAgrupacionPFS;
import net.obj.InfoList;

public interface AgrupacionDAO {
	
    public InfoAgrupacionPFS altaAgrupacion(PersonaFisica persona,Connection conexion,InfoAgrupacionPFS dato,Map padres) ;
    
    public InfoAgrupacionPFS modificacionAgrupacion(PersonaFisica persona,Connection conexion,InfoAgrupacionPFS dato,Map padres) ;
    
    /**
     * The new state is passed as its own string argument rather than read from dato.
     */
    public InfoAgrupacionPFS modificacionEstadoAgrupacion(PersonaFisica persona,Connection conexion,InfoAgrupacionPFS dato,String estado,Map padres);
    
    public InfoList consultarAgrupacion(PersonaFisica persona,Connection conexion,InfoAgrupacionPFS dato);
    
    public InfoList consultarAvisos(PersonaFisica persona,Connection conexion,String clave);
    
	/**Incluir Avisos de agrupacion**/
    public InfoList altaAvisos(PersonaFisica persona,Connection conexion,String clave,List avisos);
    
    /**
     * Only this operation declares DatosException, and it returns an int instead of an info
     * object.
     */
    public int borraAvisos(PersonaFisica persona,Connection conexion,String clave) throws DatosException;

	
	public InfoList consultarAgrupacionPorEstado(PersonaFisica persona,Connection conexion,String[] estados);
	
	/**
	 * This is the only lookup that also receives the user session.
	 */
	public InfoAgrupacionPFS consultarAgrupacionPorClave(InterfaceSesionUsuario sesion, PersonaFisica persona,Connection conexion,String clave);
	
	public InfoList consultarAgrupacionesFinalizadasPorFecha(PersonaFisica persona, Connection conexion, Fecha fechaInicio,Fecha fechaFin);
    
    
    
    }
