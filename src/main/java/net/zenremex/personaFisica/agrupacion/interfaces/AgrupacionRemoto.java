/*
 * Declares the remote operations on a person grouping, each taking the user session and the
 * grouping data. Start, validate, unlock, cancel and modify return an InfoAgrupacionPFS, the query
 * returns an InfoList, and every one may throw DatosException.
 */
package net.zenremex.personaFisica.agrupacion.interfaces;

import local.seguridad.InterfaceSesionUsuario;

import net.zenremex.clases.DatosException;
import net.obj.InfoAgrupacionPFS;
import net.obj.InfoList;

public interface AgrupacionRemoto {
	
    public InfoAgrupacionPFS inicioAgrupacion(InterfaceSesionUsuario isu, InfoAgrupacionPFS datos) throws DatosException;
    
    public InfoAgrupacionPFS validacionAgrupacion(InterfaceSesionUsuario isu, InfoAgrupacionPFS datos) throws DatosException;
    
    public InfoAgrupacionPFS desbloqueoAgrupacion(InterfaceSesionUsuario isu, InfoAgrupacionPFS datos) throws DatosException;
    
    public InfoList consultaAgrupacion(InterfaceSesionUsuario isu, InfoAgrupacionPFS datos) throws DatosException;
    
    public InfoAgrupacionPFS anulacionAgrupacion(InterfaceSesionUsuario isu, InfoAgrupacionPFS datos) throws DatosException;
    
    public InfoAgrupacionPFS modificacionAgrupacion(InterfaceSesionUsuario isu, InfoAgrupacionPFS datos) throws DatosException;
    
    }
