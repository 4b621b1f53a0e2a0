package net.zenremex.personaFisica;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBObject;

import local.seguridad.InterfaceSesionUsuario;

import net.interfaces.InterfaceInfoProceso;
import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.obj.InfoAgrupacionPFS;
import net.obj.InfoComunicaciones;
import net.obj.InfoConsentimentEURES;
import net.obj.InfoDem;
import net.obj.InfoList;
import net.obj.InfoPfs;
import net.util.SicasException;

/**
 * A Remote interface for the <code>EJBFachadaPersonaFisica</code> bean.
 */

public interface  EJBFachadaPersonaFisica
                extends EJBObject
{

  /**
  * Alta de una Persona Física en un centro determinado
  *
  * @param infoSesion  Información de la sesión del usuario.
  *
  * @param infoPfs  Información de la PFS.
  *
  * @return <code>infoPfs</code>  Información de la PFS con el nuevo PFS_ID.
  *
  * @exception DatosException  Se produce una excepción.
  */

  public InfoPfs altaPersonaFisica(InterfaceSesionUsuario infoSesion, InfoPfs infoPfs)
            throws DatosException, RemoteException;

  /**
   * Alta de una Persona Física en un centro determinado provocada por la resolución de la
   * Inscripción Abreviada de una Demanda.
   *
   * @param infoSesion  Información de la sesión del usuario.
   *
   * @param infoPfs  Información de la PFS.
   *
   * @return <code>infoPfs</code>  Información de la PFS con el nuevo PFS_ID.
   *
   * @exception DatosException  Se produce una excepción.
   */

  public InfoPfs altaPersonaFisicaInscAbreviadaDemanda(InterfaceSesionUsuario infoSesion, InfoPfs infoPfs)
      throws DatosException, RemoteException;

  
  /** 
  * Alta de una Persona Física en un centro determinado provocada por la activacion de Demandante
  *
  * @param infoSesion  Información de la sesión del usuario.
  *
  * @param infoPfs  Información de la PFS.
  *
  * @return <code>infoPfs</code>  Información de la PFS con el nuevo PFS_ID.
  *
  * @exception DatosException  Se produce una excepción.
  */

  public InfoPfs altaActivacionPersonaFisica(InterfaceSesionUsuario infoSesion, 
                                             InfoPfs infoPfs)
                 throws DatosException, RemoteException;              

  /**
  * Da de alta un Grupo de Comunicaciones (GCM)
  *
  * @param infoSesion Información de la sesión del Usuario
  *
  * @param infoGrupo Información del grupo
  *
  * @return InfoPfs Información del grupo dado de alta
  *
  *@exception DatosException Se produce una excepción.
  */

   public InfoPfs altaGrupoComunicaciones(InterfaceSesionUsuario infoSesion, InfoPfs infoGrupo)
                   throws DatosException, RemoteException;

 /**
  * Se guarda un historial de las nuevas condiciones especiales de una persona física.
  *
  * @param infoSesion Información de la sesión del usuario.
  *
  * @param lInfoCondEspView Lista con información de las condiciones especiales.
  *
  * @param infoPfs Información de la PFS.
  *
  * @param pfs_cod Código de los datos propios de la Persona Física.
  *
  * @param pfs_pric_cod Código de las condiciones especiales.
  *
  * @exception DatosException  Se produce una excepción.
  */

   public void insertarHistorialCondicionesEspeciales(InterfaceSesionUsuario infoSesion,
                                                      List lInfoCondEspView,
                                                      InfoPfs infoPfs,
                                                      String pfs_cod, String pfs_pric_cod)
              throws DatosException, RemoteException;

  /**
  * Se guarda un historial de confidencialidad de condiciones especiales de una Persona Física
  *
  * @param infoSesion Información de la sesión del usuario.
  *
  * @param lInfoCondEspView Lista con información de las condiciones especiales.
  *
  * @param infoPfs Información de la PFS.
  *
  * @param pfs_cod Código de los datos propios de la Persona Física.
  *
  * @param pfs_pric_cod Código de las condiciones especiales.
  *
  * @exception DatosException  Se produce una excepción.
  */

  public void insertarHistorialConidencialidad(InterfaceSesionUsuario infoSesion,
                                               List lInfoCondEspView,
                                               InfoPfs infoPfs,
                                               String pfs_cod, String pfs_pric_cod)
              throws DatosException, RemoteException;

 /**
  * Cambia el identificador (Nif, Pasaporte o Nie) de una persona física en un Centro .Es necesario
  * indicar un valor en al menos un identificador
  *
  * @param infoSesion Información de la sesión del usuario.
  *
  * @param infoPfs Información de la PFS.
  *
  * @return la Información de la PFS.
  *
  * @exception DatosException  Se produce una excepción.
  */

  public InfoPfs cambioIdentificadorPersonaFisica(InterfaceSesionUsuario infoSesion,
                                                  InfoPfs infoPfs, boolean esRunat)
                 throws DatosException, RemoteException;

   /**
    * Modifica una Persona Física para un centro determinado
    *
    * @param infoSesion Información de la sesión del usuario.
    *
    * @param infoPfs Información de la PFS.
    *
    * @return InfoPfs Informacion de la PFS.
    *
    * @exception DatosException  Se produce una excepción.
   */

  public InfoPfs modificaPersonaFisica(InterfaceSesionUsuario infoSesion, InfoPfs infoPfs)
             throws DatosException, RemoteException;


  /**
   * Modifica una persona Física que esta dada de alta como Inscripción Abreviada de una Demanda.
   * Pasa de ser Inscripción Abreviada de una Demanda a Persona Física Inscrita. Modificación
   * cuando se resuelve una inscripción abreviada.
   *
   * @param infoSesion Información de la sesión del usuario.
   *
   * @param infoPfs Información de la PFS.
   *
   * @return InfoPfs Informacion de la PFS.
   *
   * @exception DatosException  Se produce una excepción.
  */

 public InfoPfs modificaPersonaFisicaInscAbreviadaDemanda(InterfaceSesionUsuario infoSesion, InfoPfs infoPfs)
            throws DatosException, RemoteException;


/**
  * Modifica la demanda de una persona física que se traslada de oficina o de centro
  *
  * @param infoSesion Información de la sesión del usuario.
  *
  * @param infoPfs Información de la PFS.
  *
  * @return InfoPfs Informacion de la PFS.
  *
  * @exception DatosException  Se produce una excepción.
 */

 public InfoPfs modificaPFSTrasladoDemanda(InterfaceSesionUsuario infoSesion, InfoPfs infoPfs)
            throws DatosException, RemoteException;

  /**
  * Modifica una persona física dando de alta un demandante nuevo en un centro de cataluña
  *
  * @param infoSesion Información de la sesión del usuario.
  *
  * @param infoPfs Información de la PFS.
  *
  * @return InfoPfs Informacion de la PFS.
  *
  * @exception DatosException  Se produce una excepción.
 */

  public InfoPfs modificaActivacionPersonaFisica(InterfaceSesionUsuario infoSesion, InfoPfs infoPfs)
                 throws DatosException, RemoteException;                         
  
 /** 
   * Activa una persona fisica en un centro asociado
   *
   * @param infoSesion Información de la sesión del usuario.
   *
   * @param infoPfs Información de la PFS.
   *
   * @return InfoPfs Informacion de la PFS.
   *
   * @exception DatosException  Se produce una excepción.
  */                 

  public InfoPfs activaPersonaFisica(InterfaceSesionUsuario infoSesion, InfoPfs infoPfs)
              throws DatosException, RemoteException;                         

 /** 
   * Desactiva una persona fisica en un centro asociado
   *
   * @param infoSesion Información de la sesión del usuario.
   *
   * @param infoPfs Información de la PFS.
   *
   * @return InfoPfs Informacion de la PFS.
   *
   * @exception DatosException  Se produce una excepción.
  */                 

  public InfoPfs desactivaPersonaFisica(InterfaceSesionUsuario infoSesion, InfoPfs infoPfs)
                 throws DatosException, RemoteException; 


   /**
   * Actualiza el indicador de avisoDiscapacidad
   *
   * @param infoSesion Información de la sesión del usuario.
   *
   * @param idDesarrollo indica el desarrollo individual.
   *
   * @exception DatosException  Se produce una excepción.
   */
                 
  public void actualizarIndicadorAvisoDiscapacidad(InterfaceSesionUsuario infoSesion,
          String idDesarrollo) throws DatosException, RemoteException;
                 
  
 /**
  * Cambia el identificador (Nif, Pasaporte o Nie) de una persona física en un Centro .Es necesario
  * indicar un valor en al menos un identificador
  *
  * @param infoSesion Información de la sesión del usuario.
  *
  * @param infoPfs Información de la PFS.
  *
  * @return la Información de la PFS.
  *
  * @exception DatosException  Se produce una excepción.
  */

 public InfoPfs cambioIdentificadorSepeE(InterfaceSesionUsuario infoSesion, InfoPfs infoPfs, 
		 				boolean esRunat) throws DatosException, RemoteException;
 
  /**
   * Modifica una Persona Física para un Evento determinado
   *
   * @param infoSesion Información de la sesión del usuario.
   *
   * @param infoPfs Información de la PFS.
   *
   * @return InfoPfs Informacion de la PFS.
   *
   * @exception DatosException  Se produce una excepción.
  */

 public InfoPfs modificaPersonaFisicaSepeE(InterfaceSesionUsuario infoSesion, InfoPfs infoPfs)
            throws DatosException, RemoteException;

   /**
   * Elimina una Persona Física de un Centro
   *
   * @param infoSesion Información de la sesión del usuario.
   *
   * @param infoPfs Información de la PFS.
   *
   * @return InfoPfs Informacion de la PFS.
   *
   * @exception DatosException  Se produce una excepción.
  */

 public InfoPfs borraPersonaFisica(InterfaceSesionUsuario infoSesion, InfoPfs infoPfs)
             throws DatosException, RemoteException;

 /**
   * Borrado del domicilio historial de una persona. Borrado físico;
   *
   * @param infoSesion Información de la sesión del usuario.
   *
   * @param pfs_id Identificador de la Persona Física.
   *
   * @exception DatosException  Se produce una excepción.
 */
  public void borrarDomicilioNotificacion(InterfaceSesionUsuario infoSesion, String pfs_id)
              throws DatosException, RemoteException;
               
 /**
   * Borrado del domicilio historial de una persona. Borrado lógico
   *
   * @param infoSesion Información de la sesión del usuario.
   *
   * @param infoPfs Información de la Persona Física.
   *
   * @exception DatosException  Se produce una excepción.
 */
     public boolean borrarDomicilioNotificacion(InterfaceSesionUsuario infoSesion, InfoPfs infoPfs)
                      throws DatosException, RemoteException;

  /**
   * Elimina los historiales de confidencialidad de una persona física.
   *
   * @param infoSesion Información de la sesión del usuario.
   *
   * @param infoPfsNif Identificador de la Persona Física.
   *
   * @exception DatosException  Se produce una excepción.
  */
   public void borraHistorialesConf(InterfaceSesionUsuario infoSesion, 
                                          InfoPfs infoPfsNif)
               throws DatosException, RemoteException;


  /**
    * Elimina los historiales de condiciones especiales de una persona
    *
    * @param infoSesion Información de la sesión del usuario.
    *
    * @param infoPfsNif Identificador de la Persona Física.
    *
    * @exception DatosException  Se produce una excepción.
  */

    public void borraHistorialesCondEspe(InterfaceSesionUsuario infoSesion,
                                         InfoPfs infoPfsNif) 
                throws DatosException, RemoteException;

               

   /**
   * Chequea la existencia de un Número de Identicación (Nif, Pasaporte, Nie) para
   * un Centro determinado
   *
   * @param nif Nif de la persona física.
   *
   * @param pas Pasaporte de la persona física.
   *
   * @param nie Nie de la persona física.
   *
   * @return boolean
   *
   * @exception DatosException  Se produce una excepción.
 */

 public boolean existePersonaFisica(String nif, String pas, String nie)
                 throws DatosException, RemoteException;


   /**
     * Chequea la existencia de un Número de Identicación (Nif, Pasaporte, Nie) para
     * un Centro determinado.
     *
     * @param nif Nif de la persona física.
     *
     * @param pas Pasaporte de la persona física.
     *
     * @param nie Nie de la persona física.
     *
     * @param infoSesion Información de la sesión del Usuario.
     *
     * @return boolean
     *
     * @exception DatosException  Se produce una excepción.
   */

   public boolean existePersonaFisica(String nif, String pas, String nie, InterfaceSesionUsuario infoSesion)
                 throws DatosException, RemoteException;


  /**
    * Chequea la existencia de una persona física por su identificador
    *
    * @param pfs_id Identificador de la persona física.
    *
    * @param infoSesion Información de la sesión del Usuario.
    *
    * @return boolean
    *
    * @exception DatosException  Se produce una excepción.
  */

  public boolean existePersonaFisica(String pfs_id, InterfaceSesionUsuario infoSesion)
                 throws DatosException, RemoteException;

  /**
     * Chequea la existencia de cualquier pfsId. No filtra por restriccions
     *
     * @param  pfsId    identificador de la persona física.
     *
     * @exception DatosException  Se produce una excepción.
  */

  public boolean existePersonaFisica(String pfsId)
                 throws DatosException, RemoteException;



   /**
     * Consulta si existen duplicados de grano fino de la PFS
     * para un Centro determinado
     *
     * @param infoPfs  InfoPfs de la Persona Física.
     *
     * @return boolean TRUE si existe algún duplicado.
     *
     * @exception DatosException  Se produce una excepción.
   */

  public boolean existenDuplicados(InfoPfs infoPfs)
                 throws DatosException, RemoteException;

  /**
   * Consulta si existen duplicados de grano fino de la PFS
   * para un Centro determinado
   *
   * @param infoPfs  InfoPfs de la Persona Física.
   *
   * @param infoSesion Información de la sesión del Usuario.
   *
   * @return boolean TRUE si existe algún duplicado.
   *
   * @exception DatosException  Se produce una excepción.
 */
  public boolean existenDuplicados(InfoPfs infoPfs,
                                   InterfaceSesionUsuario infoSesion)
                   throws DatosException, RemoteException;

  /**
    * Consulta si existe un Grupo de Comunicaciones (GCM) para la persona física.
    *
    * @param infoSesion Información de la sesión del Usuario.
    *
    * @param pfsId  Identificador de la persona física.
    *
    * @param pfsGcmId  Identificador del grupo.
    *
    * @param pasaporte  Pasaporte de la persona física.
    *
    * @return boolean  TRUE si existe el grupo.
    *
    * @exception DatosException  Se produce una excepción.
  */

   public boolean existeGrupoComunicaciones(InterfaceSesionUsuario infoSesion,
                                            String pfsId, String pfsGcmId, String pasaporte)
                   throws DatosException, RemoteException;


   /**
    * Batch form of existeGrupoComunicaciones. Both the argument and the result are raw ArrayLists,
    * so the compiler does not check their element types. As with every method of this remote
    * interface, the list and its elements must be serializable to cross the remote call, and
    * RemoteException must stay declared.
    */
   public ArrayList existeGrupoComunicacionesMasivo(InterfaceSesionUsuario infoSesion, ArrayList ids)
                   throws DatosException, RemoteException;



  /**
    * Consulta si una persona física está activa.
    *
    * @param nif || pasaporte || nie De la persona fisíca.
    *
    * @return Boolean  TRUE si está activa FALSE está dada de baja o no se encuentra.
    *
    * @exception DatosException  Se produce una excepción.
  */

 public boolean estaActiva(String nif, String pasaporte, String nie)
                 throws DatosException, RemoteException;

/**
     * Consulta si una persona física está activa.
     *
     * @param infoSesion Información de la session de usuario.
     *
     * @return Boolean  TRUE si está activa FALSE está dada de baja o no se encuentra.
     *
     * @exception DatosException  Se produce una excepción.
  */

 public boolean estaActiva(String nif, String pasaporte, String nie, InterfaceSesionUsuario infoSesion)
                 throws DatosException, RemoteException;

 /**
  * Consulta si una persona física tiene esa identificador en el historial de
  * una nif, pasaporte o nie
  *
  * @param infoSesion Información de la session de usuario.
  *
  * @param nif Informacion del nif
  *
  * @param pasaporte Information de passaporte
  *
  * @param nie Informacion del nie
  *
  * @exception DatosException  Se produce una excepción.
  */

  public int existeIdPfsEnHistorial(InterfaceSesionUsuario infoSesion,
                                    String nif, String pasaporte, String nie)
                      throws DatosException, RemoteException;


 /**
     * Recoge los datos personales para la Pfs mediante sus identificadores.
     *
     * @param infoSesion Información de la sesión del usuario.
     *
     * @param nif, pas, nie Identificadores de la persona física.
     *
     * @return <code>infoPfs</code> Datos personales de la persona física.
     *
     * @exception DatosException  Se produce una excepción.
  */

   public InfoPfs consultaPersonaFisicaCompleta(InterfaceSesionUsuario infoSesion,
                                                String nif, String pas, String nie)
                 throws DatosException, RemoteException;


   /**
    * Overload that looks the person up from an InfoPfs. This and the String pfs_id overload below
    * both take two arguments. A call passing a bare null as the second argument is therefore
    * ambiguous and will not compile; cast the null to pick one.
    */
   public InfoPfs consultaPersonaFisicaCompleta(InterfaceSesionUsuario infoSesion,
                                                InfoPfs infoPfsInt)
                 throws DatosException, RemoteException;

   /**
    * Overload by pfs_id. It differs from the previous overload only in the second parameter's
    * type, so Java chooses between them at compile time from the declared type of the argument.
    */
   public InfoPfs consultaPersonaFisicaCompleta(InterfaceSesionUsuario infoSesion,
                                                String pfs_id)
                 throws DatosException, RemoteException;
  /**
     * Recoge los datos comunes de la Pfs.
     *
     * @param infoSesion Información de la sesión del usuario.
     *
     * @param nif, pas, nie Identificadores de la persona física.
     *
     * @return <code>infoPfs</code> Datos personales de la persona física.
     *
     * @exception DatosException  Se produce una excepción.
   */

    public InfoPfs consultaDatosComunes(InterfaceSesionUsuario infoSesion,
                                        String nif, String pas, String nie)
                   throws DatosException, RemoteException;


    /**
       * Recoge los datos propios de la Pfs.
       *
       * @param infoSesion Información de la sesión del usuario.
       *
       * @param nif, pas, nie Identificadores de la persona física.
       *
       * @return <code>infoPfs</code> Datos personales de la persona física.
       *
       * @exception DatosException  Se produce una excepción.
    */

     public InfoPfs consultaDatosPropios(InterfaceSesionUsuario infoSesion,
                                         String nif, String pas, String nie)
                  throws DatosException, RemoteException;

/**
   * Recoge los datos personales de la Pfs, comunes y propios.
   *
   * @param infoSesion Información de la sesión del usuario.
   *
   * @param nif Identificador de la persona física.
   *
   * @param pas Identificador de la persona física.
   *
   * @param nie Identificador de la persona física.
   *
   * @return <code>infoPfs</code> Datos personales de la persona física.
   *
   * @exception DatosException  Se produce una excepción.
 */
  public InfoPfs getDatosPersonales(InterfaceSesionUsuario infoSesion,
                                     String nif, String pas, String nie)
                  throws DatosException, RemoteException;
  /**
    * Recoge los datos personales de la Pfs, comunes y propios.
    *
    * @param infoSesion Información de la sesión del usuario.
    *
    * @param nif Identificador de la persona física.
    *
    * @param pas Identificador de la persona física.
    *
    * @param nie Identificador de la persona física.
    *
    * @return <code>infoPfs</code> Datos personales y de confidencialidad de la persona física.
    *
    * @exception DatosException  Se produce una excepción.
  */
   public InfoPfs getDatosPersonalesYConf(InterfaceSesionUsuario infoSesion,
                                        String nif, String pas, String nie)
                 throws DatosException, RemoteException;

/**
        * Recoge los datos personales la Pfs, mitjà.
        *
        * @param infoSesion Información de la sesión del usuario.
        *
        * @param pfs_id Identificador de la persona física.
        *
        * @return <code>infoPfs</code> Datos personales de la persona física.
        *
        * @exception DatosException  Se produce una excepción.
  */

  public InfoPfs consultaDatosMitjaPersonaFisica(InterfaceSesionUsuario infoSesion, String pfs_id)
                  throws DatosException, RemoteException;

  /**
      * Recoge los datos personales la Pfs, mitjà.
      *
      * @param infoSesion Información de la sesión del usuario.
      *
      * @param nif, pas, nie Identificadores de la persona física.
      *
      * @return <code>infoPfs</code> Datos personales de la persona física.
      *
      * @exception DatosException  Se produce una excepción.
  */
  public InfoPfs consultaDatosMitjaPersonaFisica(InterfaceSesionUsuario infoSesion,
	                                        String nif, String pas, String nie)
                 throws DatosException, RemoteException;

 /**
      * Recoge los datos de la Pfs, Inscripción Abreviada de una Demanda.
      *
      * @param infoSesion Información de la sesión del usuario.
      *
      * @param nif, pas, nie Identificadores de la persona física.
      *
      * @return <code>infoPfs</code> Datos personales de la persona física.
      *
      * @exception DatosException  Se produce una excepción.
  */
  public InfoPfs consultaPFSInscripcionAbreviadaDemanda(InterfaceSesionUsuario infoSesion,
	                                                String nif, String pas, String nie)
                 throws DatosException, RemoteException;

     /**
      * Recoge los datos del DARDE  de una Persona Física.
      *
      * @param infoSesion Información de la sesión del usuario.
      *
      * @param nif, pas, nie Identificadores de la persona física.
      *
      * @return <code>infoPfs</code> Datos personales de la persona física.
      *
      * @exception DatosException  Se produce una excepción.
  */
  public InfoPfs consultaDarde(InterfaceSesionUsuario infoSesion,
                               String nif, String pas, String nie)
                 throws DatosException, RemoteException;


   /**
    * Emisión del DARDE.
    *
    * @param infoSesion Información de la sesión del usuario.
    *
    * @param infoPfs Lista de personas físicas.
    *
    * @return <code>ArrayList</code> Resultado de la emisión.
    *
    * @exception DatosException  Se produce una excepción.
 */
  public ArrayList emitirDarde(InterfaceSesionUsuario infoSesion, ArrayList infoPfs)
                throws DatosException, RemoteException;

  /**
    * Obten el per_cod de l'usuario que coincideix només amb un dels identificatius que es passin.
    *
    * @param nif identificadori de l'usuari
    *
    * @param nie identificadori de l'usuari
    *
    * @param pas identificadori de l'usuari
    *
    * @param infoSesion Información de la sesión del usuario.
    *
    * @return per_cod si té identificadors que coincideixin o null si no correspon a cap usuari
    *
    * @exception DatosException  Se produce una excepción.
  */

  public String recuperaPerCod(String nif, String nie, String pas, InterfaceSesionUsuario infoSesion)
                throws DatosException, RemoteException;


 /**
    * Obteniene lista de possibles duplicados para el PFS.
    *
    * @param infoSesion Información de la sesión del usuario.
    * @param pfs Información de la Persona Física.
    * @exception DatosException  Se produce una excepción.
 */

  public ArrayList consultaDuplicados(InterfaceSesionUsuario infoSesion, InfoPfs pfs)
            throws DatosException, RemoteException;


  /**
    * Busca las personas físicas por el Nif, Nie y pasaporte sin chequear restricciones.
    *
    * @param infoSesion Información de la sesión del usuario.
    *
    * @param infoPfsArray Lista de los PFS.
    *
    * @return List con los PfsId
    *
    * @exception DatosException  Se produce una excepción.
  */

  public List consultaPFSParaProcesosBatch(InterfaceSesionUsuario infoSesion,
	                                   ArrayList infoPfsArray)
                   throws DatosException, RemoteException;


   /**
   * Consulto los datos de un Grupo de Comunicaciones (GCM)
   *
   * @param infoSesion Información de la sesión del Usuario
   *
   * @param pfsId Identificador de un GCM
   *
   * @param tipo Tipo de consulta
   *
   * @return InfoPfs
   *
   *@exception DatosException Se produce una excepción.
   */

  public InfoPfs consultaGrupoComunicaciones(InterfaceSesionUsuario infoSesion, String pfsId, String tipo)
                   throws DatosException, RemoteException;

   /**
      * Recoge la lista de personas físicas mediante una lista de códigos.
      *
      * @param infoSesion Información de la sesión del usuario.
      *
      * @param lPfsCod Lista de códigos de las personas físicas.
      *
      * @param tipoNif String con el tipo de nif.
      *
      * @param tipoDem String con el tipo de demandante.
      *
      * @return List lista de personas físicas.
      *
      * @exception DatosException  Se produce una excepción.
    */

 public List obtenerPersonasFisicasPorNifs(InterfaceSesionUsuario infoSesion, List lPfsCod, String tipoNif, String tipoDem)
              throws DatosException, RemoteException;

 /**
  * Recoge un GCM según el contenido de los demandantes para éste.
  *
  * @param infoSesion Información de la sesión del usuario.
  * @param pfsCods un Map que contiene los pfsCods del GCM a recuperar
  * @param tipoNif String con el tipo de nif.
  * @param tipoDem String con el tipo de demandante.
  * @return InfoPfs  que representa el GCM.
  * @throws DatosException
  */
   public InfoPfs obtenerPersonasFisicasPorNifs(InterfaceSesionUsuario infoSesion,
                                                Map pfsCods,
                                                String tipoNif,
                                                String tipoDem)
                 throws DatosException, RemoteException;


/**
       * Recoge la lista de personas físicas mediantes los parámetros.
       *
       * @param infoSesion Información de la sesión del usuario.
       *
       * @param variable Select para determinar la Lista de personas físicas
       *
       * @param variable1 nombre para determinar la Lista de personas físicas
       *
       * @param variable2 apellido1 para determinar la Lista de personas físicas
       *
       * @param bool actua con apellido1 para determinar la Lista de personas físicas
       *
       * @param variable3 apellido2 para determinar la Lista de personas físicas
       *
       * @param tipoDem tipo de demandante
       *
       * @param perCod código de la persona física
       *
       * @return List Lista de Personas Físicas
       *
       * @exception DatosException  Se produce una excepción.
*/

 public List consultaPorNombreApellidos(InterfaceSesionUsuario infoSesion,
                                       String variable, String variable1,
	                               String variable2, boolean bool,
	                               String variable3,
	                               String tipoDem, String perCod)
              throws DatosException, RemoteException;


        /**
         * Busca personas físicas por nombre, apellidos y criterios de búsqueda adicionales.
         *
         * @param infoSesion Información de la sesión del usuario.
         * @param ape1  primer apellido.
         * @param ape2  segundo apellido.
         * @return <code>lista</code> Lista de Personas Físicas.
         * @exception DatosException  Se produce una excepción.
         */

  public List consultaPorNombreApellidosCriterios(InterfaceSesionUsuario infoSesion,
               boolean to,
               String  cinc,
                      String caseT,
               String tabs,
               String edadOca,
               String mesb,
               String nombreNo,
               String ape1No,
               String ape2No,
               String ape1, String ape2,
               String numeric) 
                  throws DatosException, RemoteException;      

            
        /**
	* Busca personas físicas por nombre y apellidos.
	*
	* @param infoSesion Información de la session del usuario.
	*
	* @param to si la consulta es desde el Servicio de validación en SEPE-e (true)
	*
        * @return Mapa con los resultados de la búsqueda.
        *
        * @exception DatosException  Se produce una excepción.
 */
  public HashMap consultaPorNombreApellidosCriteriosSepeEE(InterfaceSesionUsuario infoSesion,
                            boolean to,
                            String caseT,
                            String mesb,
                            String nombreNo,
                            String ape1No,
                            String ape2No,
                            String ape1,
                            String ape2, String numeric, List lResul)
                            throws DatosException, RemoteException;



    /**
     * The argument and the result are raw Lists, so the element types of lPfsCods and of the
     * returned list are not checked by the compiler.
     */
    public List compruebaPFsLocal(InterfaceSesionUsuario infoSesion, List lPfsCods)
                  throws DatosException, RemoteException;


  /**
      * Recoge la lista de personas físicas mediantes los parámetros.
      *
      * @param infoSesion Información de la sesión del Usuario.
      *
      * @param variable Select para determinar la Lista de personas físicas.
      *
      * @param variable1 nombre para determinar la Lista de personas físicas.
      *
      * @param variable2 apellido1 para determinar la Lista de personas físicas.
      *
      * @param variable3 apellido2 para determinar la Lista de personas físicas.
      *
      * @return List lista de los Personas Físicas.
      *
      * @exception DatosException  Se produce una excepción.
    */
    public List consultaPorNombreApellidos(InterfaceSesionUsuario infoSesion,
                                           String variable, String variable1,
                                           String variable2, boolean bool,
                                           String variable3, String variable4)
                      throws DatosException, RemoteException;


   /**
    * Recoge los datos básicos de lista personas físicas
    *
    * @param infoSesion Información de la sesión del usuario.
    *
    * @param lIdens List de identificadores.
    *
    * @return List de personas físicas.
    *
    * @exception DatosException  Se produce una excepción.
  */

   public List obtenerPersonasFisicasPorId(InterfaceSesionUsuario infoSesion, List lIdens, String texto1, String texto2)
                  throws DatosException,RemoteException;


    /**
     * Obtiene una lista de Personas Físicas con domicilio notificación caducado.
     *
     *@param infoSesion  Información de la sesión del usuario.
     *
     * @exception DatosException  Se produce una excepción.
   */

   public List consultaDomicilioNotificacionCaducado(InterfaceSesionUsuario infoSesion)
              throws DatosException,RemoteException;

  /**
       * Consulta las Personas Físicas que no estan vinculadas a una demanda
      *@param infoSesion  Información de la sesión del usuario.
      * @exception DatosException  Se produce una excepción.
       */

   public List consultaPersonasDemandasAsociadas(InterfaceSesionUsuario infoSesion)
              throws DatosException,RemoteException;

/**
  * Obtiene una Persona Física por sus identificadores.  Los datos informados son sólo para consultas de auditoria. 
  *
  * @param infoSesion  Información de la sesión del usuario.
  * 
  * @param concepto  Concepto de la consulta.
  * 
  * @param nif, pas, nie  Identificadores de la Persona Física.
  * 
  * @return <code>infoPfs</code>  Información de la Persona Física.
  * 
  * @exception DatosException  Se produce una excepción.
*/

 public InfoPfs consultaPfsAuditoria(InterfaceSesionUsuario infoSesion, String concepto,
                                     String nif, String pas, String nie)
               throws DatosException, RemoteException;



  /**
    * Recoge los datos personales para la Pfs mediante sus identificadores.
    *
    * @param infoSesion Información de la sesión del usuario.
    *
    * @param nif, pas, nie Identificadores de la persona física.
    *
    * @return <code>infoPfs</code> Datos personales de la persona física.
    *
    * @exception DatosException  Se produce una excepción.
*/
 public InfoPfs consultaPersonaFisicaCompletaSepeE(InterfaceSesionUsuario infoSesion,
                                  String nif, String pas, String nie)
            throws DatosException, RemoteException;

 /**
  * Obteniene lista de possibles duplicados para el PFS.
  *
  * @param infoSesion Información de la sesión del usuario.
  * @param nif, pas, nie Identificadores de la Persona Física.
  * @exception DatosException  Se produce una excepción.
*/
    public ArrayList consultaDuplicadosPFSSepe(InterfaceSesionUsuario infoSesion,
                   String nif, String pas, String nie)
        throws DatosException, RemoteException;


 /**
     * Obteniene historiales de cambios de un PFS
     *
     * @param infoSesion Información de la sesión del usuario.
     *
     * @param pfsID Identificador de la persona física.
     *
     * @return <code>ArrayList</code> Historiales de cambios.
     *
     * @exception DatosException  Se produce una excepción.
   */

  public ArrayList consultaHistorialesCambioDuplicados(InterfaceSesionUsuario infoSesion,
                            String pfsID)
            throws DatosException, RemoteException;


   /**
      * Obteniene historias de condiciones especiales para el PFS.
      *
      * @param pfsId Identificador del Persona Física.
      *
      * @return <code>ArrayList</code> Condiciones especiales de la persona física.
      *
      * @exception DatosException  Se produce una excepción.
     */
    public ArrayList consultaPfsCondicionsEspecials(InterfaceSesionUsuario infoSesion,
                          String pfsId)
            throws DatosException, RemoteException;

/**
  * Consultar las demandas con relación entre dos pfsId
  *
  * @param pfsId1 identificador de personas físicas.
  *
  * @param pfsId2 identificador de personas fisicas.
  *
  * @param mifecha fecha de la consulta.
  *
  * @return <code>arraylist</code> devuleve lista de los relaciónes.
  *
  * @exception DatosException  Se produce una excepción.
*/

   public ArrayList consultaRelacionesPfsId(InterfaceSesionUsuario infoSesion,
                         String pfsId1, String pfsId2, String mifecha)
            throws DatosException, RemoteException;

/**
 * This method, like the other InfoComunicaciones methods below, declares only RemoteException, not
 * DatosException. Callers catching DatosException around these calls will get a compile error for
 * an unreachable catch.
 */
public InfoComunicaciones obtenIndicadoresNivelSispe(InterfaceSesionUsuario infoSesion,
		                                     InfoComunicaciones infoComunicaciones)
            throws RemoteException;

/**
 * Same signature shape as obtenIndicadoresNivelSispe. It takes and returns an InfoComunicaciones
 * and declares only RemoteException.
 */
public InfoComunicaciones obtenDatosSispe(InterfaceSesionUsuario infoSesion,
                                          InfoComunicaciones infoComunicaciones)
               throws RemoteException;

/**
 * The Asincrono and Sincrono variants have identical parameter and return types, so only the
 * method name selects which one runs. A caller switching between them changes no types.
 */
public InfoComunicaciones modificaPersonaFisicaInBoundAsincrono(InterfaceSesionUsuario infoSesion,
                                                                InfoComunicaciones infoComunicaciones)
               throws RemoteException;

   /**
    * Synchronous counterpart of the method above, with the same signature. It likewise declares no
    * DatosException.
    */
   public InfoComunicaciones modificaPersonaFisicaInBoundSincrono(InterfaceSesionUsuario infoSesion,
                   InfoComunicaciones infoComunicaciones)
                  throws RemoteException;

/**
 * Takes and returns InfoComunicaciones and declares only RemoteException, like the other InBound
 * methods.
 */
public InfoComunicaciones nivelaPersonaFisicaInBound(InterfaceSesionUsuario infoSesion, InfoComunicaciones infoComunicaciones)
                 throws RemoteException;

/**
 * cambioIdentificadorInBound and cambioIdentificadorInBoundSincron share one signature, so callers
 * tell them apart only by name.
 */
public InfoComunicaciones cambioIdentificadorInBound(InterfaceSesionUsuario infoSesion,
		                                     InfoComunicaciones infoComunicaciones)
                 throws RemoteException;

/**
 * Same parameters and exceptions as cambioIdentificadorInBound above.
 */
public InfoComunicaciones cambioIdentificadorInBoundSincron(InterfaceSesionUsuario infoSesion,
		                                            InfoComunicaciones infoComunicaciones)
                 throws RemoteException;
/** 
 * Consulta el número de personas físicas con email y sin validar 
 * 
 * @param  infoSesion          Información de la sesión del usuario.
 * 
 * @exception DatosException  Se produce una excepción.
 * 
 * @return <code>count</code>  El número de personas fisicas candidatas a ser validadas. 
 */
public int consultaNumeroRegistresConEmailSinValidar(InterfaceSesionUsuario infoSesion) throws DatosException, RemoteException;

/**
 * Consulta la lista de perCods de personas físicas con emails no validados
 * 
 * @param infoSesion Información de la sesión del usuario.
 * @return lista con todos los perCods de personas físicas con emails no validados
 * @throws DatosException
 * @throws RemoteException
 */
public ArrayList consultaPersonasFisicasConEmailSinValidarPerCods(InterfaceSesionUsuario infoSesion) throws DatosException, RemoteException;

/** 
 * Consulta la lista de personas físicas con email sin validar 
 * 
 * @param  infoSesion             Información de la sesión del usuario.
 * 
 * @param  lPfsCod
 *          La lista de perCods de las personas físicas candidatas
 * 
 * @exception DatosException  Se produce una excepción.
 * 
 * @return <code>lInfoPfs</code>  La lista de los datos de las personas físicas candidatas a ser validadas. 
 */
public ArrayList consultaPersonasFisicasConEmailSinValidar(InterfaceSesionUsuario infoSesion, ArrayList lPfsCod) throws DatosException, RemoteException;

/** 
 * Recupera del historial de la persona física el id_transaccion de la última validación de email satisfactoria. 
 * 
 * @param  pfs_cod               El pfsCod. 
 * 
 * @exception DatosException    Se produce una excepción.
 * 
 * @return <code>id</code>     El id_transaccion de la última validación satisfactoria. 
 */

public String consultaETGIdUltimaValidacionMail(String pfs_cod) throws DatosException, RemoteException;

/**
 * Recupera del historial de una persona física el último id transacción de la última validación de email satisfactoria
 * 
 * @param pfsId   El pfsCod de la persona física
 * @param infoSesion   El objeto con la información de la sessión del usuario
 * @return <code>id</code>   El id_transaccion de la última validación de email satisfactoria
 * @throws DatosException
 * @throws RemoteException
 */
public String consultaETGIdUltimaValidacionMail(String pfsId, InterfaceSesionUsuario infoSesion) throws DatosException, RemoteException;


/**
* Consultar el NIF de la persona fisica con el PERCOD suministrado
* @param infoSesion - Información de la sesión del Usuario
* @param PERCOD - PerCod a consultar
* @throws DatosException
* @return mapa con los nifs asociados a percod
*/
public Map consultaNIFporID(InterfaceSesionUsuario infoSesion, String PERCOD)
		throws DatosException, RemoteException;

/**
* Consultar la informacion protegida de la persona fisica con el PerCod suministrado
* @param pfsId - PerCod a consultar
* @param infoSesion - Información de la sesión del Usuario
* @throws DatosException
*/
public InfoComunicaciones consultarHistorialProtegitRemot(String pfsId, String ide, 
   String nie, String pasaporte, String desc, String tipus,String dateus, 
   InterfaceSesionUsuario infoSesion, String fEI, String fEF)
	 throws DatosException, RemoteException;

/**
 * Local counterpart of consultarHistorialProtegitRemot. It has the same leading parameters but
 * lacks the trailing fEI and fEF strings, and it has infoSesion as its last parameter.
 */
public InfoComunicaciones consultarHistorialProtegitLocal(String pfsId, String ide, 
		   String nie, String pasaporte, String desc, String tipus,String dateus, 
		   InterfaceSesionUsuario infoSesion)
 throws DatosException, RemoteException;


/**
 * Returns nothing. infoPfsConf is a raw List, so its element type is not checked at compile time.
 */
public void auditarConsultasInformesPfsConf(List infoPfsConf,
                                            InterfaceSesionUsuario infoSesion)
               throws DatosException, RemoteException;

/**
 * Declares only RemoteException, unlike most query methods here, which also declare
 * DatosException.
 */
public List consultaParamBusquedaSepeE(InterfaceSesionUsuario infoSesion, String texto) throws RemoteException;
/**
 * Borra de la taula ab_cons_nom_ape todos los registros de la misma sesion
 */
public void borrarConsNomApe(InterfaceSesionUsuario infoSesion,
                                                String caseN, String idSesion)throws RemoteException;

/**
 * Actualiza el campo estado para los perCods seleccionados de todas las sesiones
 */
public void actualizarEstadoConsNomApe(InterfaceSesionUsuario infoSesion,
                                             String caseN, String perCod)throws RemoteException;

/**
 * Consulta la información de las personas físicas en base a los datos enviados a través del map:
 * nif, pfs_condicions_protegides, perCods, inicio, npps
 * @param mapa
 * @param infoSesion
 */
public List<InfoPfs> consultaPfsPorColectivos (HashMap<String,Object> mapa, InterfaceSesionUsuario infoSesion) throws DatosException, RemoteException;

/**
 * Modifica las condiciones de protección de las personas físicas según el parámetro indicado.
 * @param id identificador del parámetro.
 * @param infoSesion Información de la sesión de usuario.
 * @exception DatosException  Se produce una excepción.
 * @return <code>Map</code> resultado de la modificación.
  */
public Map modificarCondProtPfsPorParametro (String id, InterfaceSesionUsuario infoSesion) throws DatosException, RemoteException;

/**
 * Obtiene las condiciones de confidencialidad que se pueden asignar.
 * @param infoSesion Información de la sesión de usuario.
 * @param texto identidicador obtenido.
 * @exception DatosException  Se produce una excepción.
 * @return <code>List</code> lista de los datos para confirmar la persona física.
  */
public List consultaListaCodConfPfs(InterfaceSesionUsuario infoSesion, ArrayList texto) throws DatosException, RemoteException;

/**
 * This name starts with an upper-case letter, unlike the rest of the interface. The bean class
 * must implement a method with exactly this name and signature, so a rename has to be made on both
 * sides together.
 */
public InfoPfs ConsultaGenericaPfs(InterfaceSesionUsuario infoSesion, InfoPfs infoPfs) throws DatosException, RemoteException;

/* Consultas Agrupacion   */

public InfoAgrupacionPFS agrupacionValidacionPrevias(InterfaceSesionUsuario sesion, net.obj.InfoAgrupacionPFS infoAgrupacionPFS) throws java.rmi.RemoteException;

/**
 * The agrupacion methods pass InfoAgrupacionPFS both as the imported simple name and as
 * net.obj.InfoAgrupacionPFS. These are the same type. Most of them declare only RemoteException.
 */
public InfoAgrupacionPFS agrupacionInicio(InterfaceSesionUsuario sesion, net.obj.InfoAgrupacionPFS infoAgrupacionPFS) throws java.rmi.RemoteException;

/**
 * Returns an InfoList rather than an InfoAgrupacionPFS. agrupacionConsultaRemoto has the same
 * signature.
 */
public InfoList agrupacionConsultaLocal(InterfaceSesionUsuario sesion, net.obj.InfoAgrupacionPFS infoAgrupacionPFS) throws java.rmi.RemoteException;

/**
 * Same parameter and return types as agrupacionModificaLocal, so the two are told apart only by
 * name.
 */
public InfoAgrupacionPFS agrupacionAltaLocal(InterfaceSesionUsuario sesion, InfoAgrupacionPFS infoAgrupacionPFS) throws java.rmi.RemoteException;

/**
 * Same signature as agrupacionAltaLocal and declares only RemoteException.
 */
public InfoAgrupacionPFS agrupacionModificaLocal(InterfaceSesionUsuario sesion, InfoAgrupacionPFS infoAgrupacionPFS) throws java.rmi.RemoteException;

/**
 * Takes and returns InfoAgrupacionPFS and declares only RemoteException.
 */
public InfoAgrupacionPFS agrupacionSolicitudRemota(InterfaceSesionUsuario sesion, InfoAgrupacionPFS infoAgrupacionPFS) throws java.rmi.RemoteException;

/**
 * This is the only agrupacion method here that also declares DatosException. Callers must handle
 * it where they would not for the neighbouring methods.
 */
public InfoAgrupacionPFS agrupacionAnulacion(InterfaceSesionUsuario sesion, InfoAgrupacionPFS infoAgrupacionPFS) throws DatosException, java.rmi.RemoteException;

/**
 * lInfoDemEspecificas is a single InfoDem, not a list. ultimoCodigoProceso is passed as a plain
 * String between the session and the InfoPfs.
 */
public InfoAgrupacionPFS agrupacionConfirmarRealizada(InterfaceSesionUsuario sesion, String ultimoCodigoProceso, net.obj.InfoPfs infoPfsOrigen, InfoDem lInfoDemEspecificas) throws java.rmi.RemoteException;

/**
 * The parameter order is reversed here: the InfoAgrupacionPFS comes first and the session last.
 * The two types differ, so a swapped call fails to compile rather than misbehaving.
 */
public InfoAgrupacionPFS agrupacionFinalizacion(net.obj.InfoAgrupacionPFS infoAgrupacionPFS, InterfaceSesionUsuario infoSesion) throws java.rmi.RemoteException;

/**
 * @return <code>InfoAgrupacionPFS</code>   .
 * @param lAgrupacionEEDDAnt String con la clave de agrupación.
 */
public net.obj.InfoAgrupacionPFS agrupacionConsultaPorClave(InterfaceSesionUsuario sesion, java.lang.String lAgrupacionEEDDAnt) throws java.rmi.RemoteException;

/**
 * Same parameter and return types as agrupacionConsultaLocal. Only the method name selects which
 * one runs.
 */
public InfoList agrupacionConsultaRemoto(InterfaceSesionUsuario sesion, net.obj.InfoAgrupacionPFS infoAgrupacionPFS) throws java.rmi.RemoteException;

/**
 * Takes and returns InfoAgrupacionPFS and declares only RemoteException.
 */
public InfoAgrupacionPFS agrupacionNAGRUPCW(InterfaceSesionUsuario sesion, net.obj.InfoAgrupacionPFS infoAgrupacionPFS) throws java.rmi.RemoteException;



/**
 * Same signature as agrupacionModificacionNoAnulable.
 */
public InfoAgrupacionPFS agrupacionValidarAnulacion(InterfaceSesionUsuario sesion, net.obj.InfoAgrupacionPFS infoAgrupacionPFS) throws java.rmi.RemoteException;

/**
 * Same signature as agrupacionValidarAnulacion and declares only RemoteException.
 */
public InfoAgrupacionPFS agrupacionModificacionNoAnulable(InterfaceSesionUsuario sesion, net.obj.InfoAgrupacionPFS infoAgrupacionPFS) throws java.rmi.RemoteException;

/**
 * data and the result are raw Maps, so key and value types are not checked by the compiler.
 */
public Map consultarIdActualdeIdenData(InterfaceSesionUsuario sesion, Map data) throws java.rmi.RemoteException;

/**
 * The period is given as two Fecha values, and the result is a raw Map. Declares only
 * RemoteException.
 */
public Map consultarVariacionesIPF(InterfaceSesionUsuario sesion, Fecha fechaInicio, Fecha fechaFin) throws java.rmi.RemoteException;

/**
 * Takes and returns net.obj.InfoAgrupacionPFS and declares only RemoteException.
 */
public net.obj.InfoAgrupacionPFS agrupacionNAGANUCW(InterfaceSesionUsuario sesion, net.obj.InfoAgrupacionPFS infoAgrupacionPFS) throws java.rmi.RemoteException;

/**
 * Same signature as agrupacionNAGANUCW.
 */
public net.obj.InfoAgrupacionPFS agrupacionNAGSARCK(InterfaceSesionUsuario sesion, net.obj.InfoAgrupacionPFS infoAgrupacionPFS) throws java.rmi.RemoteException;

/**
 * Returns nothing and takes an InterfaceInfoProceso before the session. The description is a plain
 * String passed alongside the InfoAgrupacionPFS.
 */
public void agrupacion_enviarMensajeAgenda(net.interfaces.InterfaceInfoProceso infoProceso, InterfaceSesionUsuario sesion, String descripcion, net.obj.InfoAgrupacionPFS infoAgrupacionPFS) throws java.rmi.RemoteException;

/**
 * Se utilizan para procesar Nivelaciones de agrupacion.
 */
public net.obj.InfoComunicaciones nivelaAgrupacionInBound(InterfaceSesionUsuario infoSesion, net.obj.InfoComunicaciones infoComunicaciones) throws net.zenremex.clases.DatosException, java.rmi.RemoteException;

    /**
     * Comprueba si existe una Persona Física en SICAS con el mismo
     * código Seguridad social indicado.
     * @param infoPfs infoPfs con los datos de la Persona Física.
     * @param infoSesion Información de la sesión.
     */                 
	public boolean existeCodigoSeguridadSocial(InfoPfs infoPfs,InterfaceSesionUsuario infoSesion)
			throws DatosException, RemoteException;

  	/**
	* Altas PFS en SICAS y en Catalunya.
	* @param infoPfs Información de la persona fisíca a dar de alta.
	* 
	*/
  	public InfoPfs altaAutoPersonaFisica(InterfaceSesionUsuario infoSesion,
                                             InfoPfs infoPfs)
                                              throws DatosException, RemoteException;
                 
	/**
	* Modifica PFS en SICAS y en Catalunya.
	* @param infoPfs Información de la persona fisíca modificar.
	* @param infoSesion Información de la sesión.
	* 
	*/                
	public InfoPfs modificaAutoPersonaFisica(InterfaceSesionUsuario infoSesion, InfoPfs infoPfs) 
        	throws DatosException, RemoteException;

    
    /**
	 * Historiza la condición especial de una persona física.
	 * @param per_cod código de la persona física.
	 * @param pric_cod código de la condición especial.
	 * @param sesion Información de la sesión.
	 * @param perCodOfi código de la oficina.
	 * @throws DatosException
	 * @throws RemoteException
	 */    
    void historizarCondicionEspecial(
    		String pfs_id, 
    		String per_cod, 
    		String pric_cod, 
    		InterfaceSesionUsuario sesion, 
    		String perCodOfi) 
    	throws DatosException, RemoteException;

    
    /**
	 * Inserta una condición especial de una persona física.
	 * @param per_cod código de la persona física.
	 * @param pric_cod código de la condición especial.
	 * @param sesion Información de la sesión.
	 * @param perCodOfi código de la oficina.
	 * @throws DatosException
	 * @throws RemoteException
	 */
    void insertarCondicionEspecial(
    		String pfs_id, 
            String per_cod, 
            String pric_cod,
            InterfaceSesionUsuario sesion,
            String perCodOfi,
            String ind1,
            String ind2)
            throws DatosException, RemoteException;

    
    /**
	 * Retrieves the identifiers of the person from the history table, as they were
	 * at the date entered as a parameter.
	 * @param infoSesion Información de la sesión.
	 * @param percode percode de la persona física.
	 * @param dateF fecha del historial.
	 * @throws DatosException
	 * @throws RemoteException
	 */	
	HashMap<String,Object> consultaIndicadoresHistEnFecha(InterfaceSesionUsuario infoSesion, String percode, String dateF)
		throws DatosException, RemoteException;

	
	/**
	 * This function returns the date of the record in which a user was enrolled by the last time.
	 * 
	 * @param infoSesion InterfaceSesionUsuario.
	 * @param perCod ID del usuario.
	 * @param fechaFin fecha debe ser consultada.
	 * @throws DatosException
	 * @throws RemoteException
	 */
	Fecha consultaFechaUltimaInscripcion(InterfaceSesionUsuario infoSesion, String perCod, String fechaFin)
		throws DatosException, RemoteException;

	
	
	/**
	 * Consulta la condición especial de una persona física en una fecha.
	 * 
	 * @param infoSesion InterfaceSesionUsuario.
	 * @param per_cod ID del usuario.
	 * @param dataCriteri fecha debe ser consultada.
	 * @param aOficina oficina.
	 * @return condición especial
	 * @throws DatosException
	 * @throws RemoteException
	 */
	String consultaCondicionEspecialEnFecha(
			InterfaceSesionUsuario infoSesion,
			String per_cod,
			String dataCriteri,
			String aOficina)
		throws DatosException, RemoteException;

	
	/**
	 * Returns nothing. params is a HashMap<String,Object>, so the types of its values are not
	 * checked at compile time. Declares DatosException.
	 */
	void altaAuditoriaAccesConsultaIndiDCF(HashMap<String,Object> params, InterfaceSesionUsuario infoSesion)
			throws DatosException, RemoteException;
	
    /**
     * Consulta los percods y su id actual que en el intervalo de fechas indicado han cambiado de id
     * 
     * @param infoSesion seguridad
     * @param yesterday fecha desde la que se extraen los datos
     * @param today fecha hasta la que se extraen los datos
     * @return <code>lista</code> detalle del cambio
     * 
     * @exception SicasException excepción general SICAS
     */
	public List<Map> consultaHistoricoCambiosEntreFechas(InterfaceSesionUsuario infoSesion, 
			String yesterday, String today)
		throws SicasException, RemoteException;

	/**
	 * Recoge los per_cod a partir de un conjunto de entrada compuesto por keys y 1 data.
	 * 
	 * @param infoSesion
	 * @param keyDatas
	 * @throws SicasException
	 * @throws DatosException
	 * @throws RemoteException
	 */
	List getPerCods(InterfaceSesionUsuario infoSesion, List keyDatas)
    throws SicasException, DatosException, RemoteException;

	
	/**
	 * Consulta els identificadors de les persones amb condicions especials del tipus BI.
	 * 
	 * @param infoSesion
	 * @throws DatosException
	 * @throws RemoteException
	 */
	BigDecimal[] consultaSiPersCondEspeBIIds(InterfaceSesionUsuario infoSesion) 
		throws DatosException, RemoteException;
	
	/**
	 * Consulta en detall les persones amb condicions especials del tipus BI.
	 * @param idEntitats
	 * @param infoSesion
	 * @throws DatosException
	 * @throws RemoteException
	 */
	List<Map<String, String>> consultaSiPersCondEspeBIAll(BigDecimal[] idEntitats, InterfaceSesionUsuario infoSesion) 
		throws DatosException, RemoteException;

	/**
	 * Identificadors de registres d'historial de persones, des de l'identificador inicial.
	 * @param idIni
	 * @param numRegistros
	 * @param infoSesion
	 * @throws DatosException
	 * @throws RemoteException
	 */
	BigDecimal[] consultaHistPersIds(BigDecimal idIni, int numRegistros, InterfaceSesionUsuario infoSesion) 
		throws DatosException, RemoteException;
	
	
	/**
	 * Obté el detall dels registres d'historial indicats.
	 * @param persHistIds
	 * @param infoSesion
	 * @throws DatosException
	 * @throws RemoteException
	 */
	List<Map<String, String>> consultaHistPersAll(BigDecimal[] persHistIds, InterfaceSesionUsuario infoSesion) 
		throws DatosException, RemoteException; 

	/**
	 * Obtenir les agrupacions posibles que existeixen.
	 * @param infoSesion
	 * @return llista de les agrupacions
	 * @throws DatosException
	 * @throws RemoteException
	 */
	List<Map<String, String>> consultaAgrupacions(InterfaceSesionUsuario infoSesion) 
		throws DatosException, RemoteException;
	
	/**
	 * Identificadors de registres de persones actuals, des de l'identificador inicial.
	 * @param idIni
	 * @param numRegistros
	 * @param infoSesion
	 * @throws DatosException
	 * @throws RemoteException
	 */
	BigDecimal[] consultaSiPersIds(BigDecimal idIni, int numRegistros, InterfaceSesionUsuario infoSesion) 
		throws DatosException, RemoteException;
	
	
	/**
	 * Obté el detall dels registres de persones indicats.
	 * @param persIds
	 * @param infoSesion
	 * @throws DatosException
	 * @throws RemoteException
	 */
	List<Map<String, String>> consultaSiPersAll(BigDecimal[] persIds, InterfaceSesionUsuario infoSesion) 
		throws DatosException, RemoteException;
	
	/**
	 * Retorna la informació del Consentiment EURES
	 * @param infoSesion
	 * @param per_cod
	 * @param fecha
	 * @param proc_cod
	 * @return InfoConsentimentEURES
	 * @throws DatosException
	 * @throws RemoteException
	 */
	InfoConsentimentEURES consultarConsentimentEURES(InterfaceSesionUsuario infoSesion, String per_cod, String fecha,String proc_cod)
			throws DatosException, RemoteException;

	/**
	 * Afegeix un consentiment EURES
	 * @param infoProceso
	 * @param infoSesion
	 * @param infoPfsDatosCons
	 * @param infoPfsCopia
	 * @param isDemandant
	 * @return <code>infoDem</code>  Información de la Demanda.
	 * @throws DatosException
	 * @throws RemoteException
	 */
	InfoDem gestioConsentimentEURES(InterfaceInfoProceso infoProceso, InterfaceSesionUsuario infoSesion, 
			InfoPfs infoPfsDatosCons, InfoPfs infoPfsCopia, boolean isDemandant)
			throws DatosException, RemoteException;

	/**
	 * Activa una Persona Física.
	 * @param infoSesion
	 * @param infoPfs
	 * @param activaDarreraDem
	 * @return <code>InfoPfs</code>  Información de la Persona Física.
	 * @throws DatosException
	 * @throws RemoteException
	 */
	public InfoPfs activaPersonaFisica(InterfaceSesionUsuario infoSesion, InfoPfs infoPfs, boolean activaDarreraDem)
			throws DatosException, RemoteException;

	
	/**
	 * Alta local de una Persona Física.
	 * @param sesion
	 * @param infoPfs
	 * @return InfoPfs
	 * @throws DatosException
	 * @throws RemoteException
	 */
	public InfoPfs altaLocalPersonaFisica(InterfaceSesionUsuario sesion, InfoPfs infoPfs)
			throws DatosException, RemoteException;
	
	/** 
    * Obté si és accessible la persona física del PERCOD
    * @param perCod             Codi de la persona física.
    * @param sesion            Información de la sesión del usuario.
    * 
    * @return <code>Boolean</code>    Retorna si és accessible
 	*/
	
	public java.lang.Boolean isPfsAccesible(java.lang.String perCod, InterfaceSesionUsuario sesion) throws net.zenremex.clases.DatosException, java.rmi.RemoteException;
	
	 /** 
	   * Obté si està accessible la Persona física
	   * @param nif               del pfsCod.
	   * @param pas               del pfsCod.
	   * @param nie               del pfsCod.
	   * @param sesion            Información de la sesión del usuario.
	   * 
	   * @return <code>Boolean</code>    Retorna si és accessible
	*/
	public java.lang.Boolean isPfsAccesible(java.lang.String nif, java.lang.String pas, java.lang.String nie, InterfaceSesionUsuario sesion) throws net.zenremex.clases.DatosException, java.rmi.RemoteException;
	
	 /** 
	   * Obté si l'usuari té accés sense restricció a la persona física protegida.
	   * 
	   * @param nif        El nif del pfsCod.
	   * @param pas        El passaport del pfsCod.
	   * @param nie        El nie del pfsCod.
	   * @param sesion     Información de la sesión del usuario.
	   * 
	   * @return <code>Boolean</code>    Retorna si es accessible
	*/
	public java.lang.Boolean isAccesoProtegidasSinRestriccion(java.lang.String nif, java.lang.String pas, java.lang.String nie, InterfaceSesionUsuario sesion) throws net.zenremex.clases.DatosException, java.rmi.RemoteException;
	
	 /** 
	   * Obté si l'accés a la persona física protegida té restricció total.
	   * 
	   * @param nif        El nif del pfsCod.
	   * @param pas        El passaport del pfsCod.
	   * @param nie        El nie del pfsCod.
	   * @param sesion     Información de la sesión del usuario.
	   * 
	   * @return <code>Boolean</code>    Retorna si té restricció total
	*/
	public java.lang.Boolean isAccesoProtegidasRestriccionTotal(java.lang.String nif, java.lang.String pas, java.lang.String nie, InterfaceSesionUsuario sesion) throws net.zenremex.clases.DatosException, java.rmi.RemoteException;
	
	/**
	 * Obtenir les condicions especials de la demanda per a una data donada.
	 * @param infoSessio
	 * @param infoPFS
	 * @param perCod_Dem
	 * @param dataCriteri
	 * @throws DatosException
	 * @throws RemoteException
	 */
    public java.util.HashMap consultarCondicioEspecialData(InterfaceSesionUsuario infoSessio, InfoPfs infoPFS,
		                                                   String perCod_Dem, String dataCriteri)
	       														throws DatosException, RemoteException;

    
	/**
	 * Same as consultarTutorsPFColProtegit plus a raw List lDem as the last argument. data is a
	 * raw Map.
	 */
	public List<Map<String,Object>> consultarTutorsPFColProtegitParam (InterfaceSesionUsuario infoSesion, Map data, List lDem) throws DatosException, RemoteException;
	
	/**
	 * data is a raw Map. Each result element is a Map<String,Object>.
	 */
	public List<Map<String,Object>> consultarTutorsPFColProtegit (InterfaceSesionUsuario infoSesion, Map data) throws DatosException, RemoteException;

	/**
	 * pers is a raw List, so its element type is not checked by the compiler. assignar, modificar
	 * and dessasignar below all share this signature.
	 */
	public void assignarTutorDemColProtegit (InterfaceSesionUsuario infoSesion, List pers) throws DatosException, RemoteException;

	/**
	 * Same signature as assignarTutorDemColProtegit, so only the method name selects the
	 * operation.
	 */
	public void modificarTutorDemColProtegit(InterfaceSesionUsuario infoSesion, List pers) throws DatosException, RemoteException;
	
	/**
	 * Same signature as the two tutor methods above.
	 */
	public void dessasignarTutorDemColProtegit(InterfaceSesionUsuario infoSesion, List pers) throws DatosException, RemoteException;
	
	/**
	 * Returns a primitive boolean, so it cannot yield null. isPfsAccesible and
	 * isPfsMevaTutoritzada return Boolean objects, which callers must check for null before
	 * unboxing.
	 */
	public boolean isPfsNOConfidencialAccesibleGestor(InfoPfs infoPFS, InterfaceSesionUsuario infoSesion)
			throws DatosException, RemoteException;
	
	/**
	 * All the filters are passed as plain Strings before the session, so the order of arguments is
	 * not checked by the compiler.
	 */
	public List consultaHistorialsTutorColProt(String per_cod, String accio, String data, String id, String gestor, InterfaceSesionUsuario infoSesion)
			throws DatosException, RemoteException;
	
	/**
	 * Consultar si la persona física està tutoritzada per l'usuari.
	 * @param perCod pfsCod de la PFS a consultar.
	 * @param infoSesion
	 * @return Resposta TRUE/FALSE
	 * @throws DatosException
	 * @throws RemoteException
	 */
	Boolean isPfsMevaTutoritzada(String perCod, InterfaceSesionUsuario infoSesion)
			throws DatosException, RemoteException;
	
	/**
	 * Consultar si la persona física està tutoritzada per l'usuari per a una demanda.
	 * @param perCod pfsCod de la PFS a consultar.
	 * @param demCod Identificatiu de la DEMANDA.
	 * @param infoSesion
	 * @return Resposta TRUE/FALSE
	 * @throws DatosException
	 * @throws RemoteException
	 */
	Boolean isPfsMevaTutoritzada(String perCod, String demCod, InterfaceSesionUsuario infoSesion)
			throws DatosException, RemoteException;
}
