/*
 * Gives the interaction code one access point to the SCC repository. A lazily built shared
 * instance looks up the interaction, author, agent, disposition and app-config services and the
 * tenant info manager once, and the public methods forward to one of them. Methods that take an
 * F9IntrxMessage pull the tenant id and interaction id from it, so callers pass the message rather
 * than the keys. A failed lookup during wiring is logged and rethrown, so it surfaces on the first
 * getInstance call and not on a later data call. getDispositionByName and testDB add logic of
 * their own: a tenant-then-default fallback and a two-part connection check.
 */
package com.syratec.interaction.service;

import com.syratec.db.model.Five9TenantInfo;
import com.syratec.db.scc.SccTenantInfoManager;
import com.syratec.foundation.SccAppConfig;
import com.syratec.foundation.SccAppConfigService;
import com.syratec.foundation.SccAppContextUtil;
import com.syratec.interaction.model.ConnectionInfo;
import com.syratec.interaction.model.F9IntrxMessage;
import com.syratec.repo.model.Agent;
import com.syratec.repo.model.Author;
import com.syratec.repo.model.AuthorAccount;
import com.syratec.repo.model.ChatItem;
import com.syratec.repo.model.ChatProfile;
import com.syratec.repo.model.Disposition;
import com.syratec.repo.model.SocialItem;
import com.syratec.repo.model.SocialItemData;
import com.syratec.repo.model.SocialItemProfile;
import com.syratec.repo.service.AgentService;
import com.syratec.repo.service.AuthorService;
import com.syratec.repo.service.DispositionService;
import com.syratec.repo.service.InteractionSvcService;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encapsulation of the SCC repository services, used as the database
 * interface class.
 *
 */
public final class DataService {

  // Constants
  private static final Logger LOGGER = LoggerFactory.getLogger(DataService.class);

  /**
   * Repository handles filled by init and not reassigned afterwards in this class; the forwarding
   * methods assume init completed.
   */
  private InteractionSvcService intrxRepoSvc;
  private SccAppConfigService appConfigSvc;
  private AuthorService authorSvc;
  private AgentService agentSvc;
  private DispositionService dispSvc;
  private SccTenantInfoManager sccTenantInfoMgr;

  /**
   * Guards init against a second run; it is set only after all six lookups have returned without
   * an exception.
   */
  private boolean bLoaded = false;


  /**
   * Public, so instances other than the shared one can be created; each runs its own service
   * lookups, and a lookup exception escapes this constructor.
   */
  public DataService()
  {
    init();
  }

  /**
   * Lazily created singleton holder.
   */
  private static class SingletonHolder {
    /**
     * Built when SingletonHolder is first touched, which is the first getInstance call; JVM class
     * initialisation makes this creation happen once even with concurrent callers. If the
     * constructor throws, the first caller gets ExceptionInInitializerError and later callers get
     * NoClassDefFoundError.
     */
    public static final DataService INSTANCE = new DataService();
  }

  public static DataService getInstance() {
    return SingletonHolder.INSTANCE;
  }
  
  /**
   * Wire up the DataService
   * 
   * Called from the constructor to look up the required services.
   * 
   * Should fail if any issues are detected
   */
  private void init() {
    if( bLoaded )return;
    
    LOGGER.debug( "Loading DataService..." );
    // If one lookup throws, the fields after it stay null, but the exception is rethrown, so no
    // half-wired instance is handed out.
    try {
      appConfigSvc = SccAppContextUtil.getService( SccAppConfigService.class );
      intrxRepoSvc = SccAppContextUtil.getService( InteractionSvcService.class );
      authorSvc = SccAppContextUtil.getService( AuthorService.class );
      agentSvc = SccAppContextUtil.getService( AgentService.class );
      sccTenantInfoMgr = SccAppContextUtil.getSccTenantInfoManager();
      dispSvc = SccAppContextUtil.getService( DispositionService.class );
    }
    catch( Exception ex ) {
      LOGGER.error( "Exception in loading DataService!", ex );
      throw ex;
    }
    
    
    bLoaded = true;
  }
  
  public ChatProfile getChatProfile( long tenantId, String profileName ) {
    return intrxRepoSvc.getChatProfile( tenantId, profileName );
  }
  
  public SocialItemProfile getSocialItemProfileById( long tenantId, String interactionId ) {
    return intrxRepoSvc.getSocialItemProfileById( tenantId, interactionId );
  }

  /**
   * Convenience overload: the message supplies both keys, tenant id and interaction id.
   */
  public SocialItemProfile getSocialItemProfileById( F9IntrxMessage message ) {
    return getSocialItemProfileById( message.getTenantId(), message.getInteractionId() );
  }
    
  /**
   * Get the tenant info by the vendor represented as a domain id
   * 
   * @param domainId
   * @return
   */
  public Five9TenantInfo getTenantInfoByDomainId( long domainId ) {
	  return sccTenantInfoMgr.getTenantInfoByDomainId(domainId);
  }
  
  /**
   * Get the Tenant's Information by tenantId
   * @param tenantId
   * @return
   */
  public Five9TenantInfo getTenantInfo( long tenantId ) {
	  return sccTenantInfoMgr.getTenantInfo(tenantId);
  }
  
  /**
   * Check whether the SocialItem's WorkedById has been updated
   * 
   * @param message
   * @return
   */
  public boolean hasWorkedByIdUpdated( F9IntrxMessage message ) {
    return intrxRepoSvc.hasWorkedByIdUpdated( message.getTenantId(), message.getInteractionId() );
  }
  
  /**
   * Update the SocialItem with a WorkedById
   * 
   * @param message
   * @param workedById
   */
  public void updateSocialItemWorkedById( F9IntrxMessage message, long workedById ) {
    // The group id is read from the message rather than passed in, so it is written along with the
    // worked-by id.
    intrxRepoSvc.updateSocialItem( message.getTenantId(), message.getInteractionId(), message.getGroupId(), workedById );
  }
  
  /**
   * Update the SocialItem/Relevancy with the priority and group
   * 
   * @param message
   * @param priority
   * @param groupId
   */
  public void updateSocialItemWithST( F9IntrxMessage message, int priority, long groupId ) {
    // Unlike updateSocialItemWorkedById, the priority and the group id here are explicit arguments
    // and not taken from the message.
    intrxRepoSvc.updateSocialItemRelevancy( message.getTenantId(), message.getInteractionId(), priority, groupId );
  }
  
  /**
   * Update the SocialItemData with the reply data
   * 
   * @param message
   * @param replyData
   */
  public void updateSocialItemsData( F9IntrxMessage message, String replyData ) {
    intrxRepoSvc.updateSocialItemsData( message.getTenantId(), message.getInteractionId(), replyData );
  }

  /**
   * Return the replyData from the SocialItemData
   * 
   * @param message
   * @return
   */
  public String getReplyDataFromSocialItemsData( F9IntrxMessage message ) {
    return intrxRepoSvc.getSocialItemsData( message.getTenantId(), message.getInteractionId() );
  }
    
  public void insertConnectors( F9IntrxMessage message, Collection<Long> connectors ) {
    intrxRepoSvc.insertConnectors( message.getTenantId(), message.getInteractionId(), connectors );
  }
  
  /**
   * Lookup group name in SCC to get the skillset group id
   * 
   * @param tenantId
   * @param skillSet
   * @return
   */
  public Long getGroupIdByName( long tenantId, String skillSet ) {
    return intrxRepoSvc.getGroupIdByName( tenantId, skillSet );
  }

  // --------------------------------------------------------------------------------------------------
  // App/Setting
  // --------------------------------------------------------------------------------------------------

  public SccAppConfig getAppSvcSetting( String servicename ) {

    return appConfigSvc.getAppSvcSetting( servicename );
  }

  public SccAppConfig getAppSettings(  ) {

    return appConfigSvc.getAppSettings(  );
  }  

  // --------------------------------------------------------------------------------------------------
  // Contact 
  // --------------------------------------------------------------------------------------------------

  /**
   * Returns the Author document based on the email
   * 
   * @param email
   * @return
   */
  public Author getContactInSccByEmail( long tenantId, String email ) {

    return authorSvc.getContactInSccByEmail( tenantId, email );
  }
  

  public Author getContactInVccByEmail( long tenantId, long partitionId, String email ) {
    return authorSvc.getContactInVccByEmail( tenantId, partitionId, email );
  }

  public int updateContactInSCC( long tenantId, Author author ) {
    return authorSvc.updateContactInSCC( tenantId, author );
  }  

  public int createContactInSCC( long tenantId, Author author ) {
    return authorSvc.createContactInSCC( tenantId, author );
  }  
  
  /**
   * The person id to store is read from the message, so it must be set on the message before this
   * call.
   */
  public int updateSocialItemPersonId( F9IntrxMessage message ) {
    return intrxRepoSvc.updateSocialItemPersonId( message.getTenantId(), message.getInteractionId(), message.getPersonId() );
  }  

  public int createVcc2SccContactMapping( long tenantId, long domainId, long contactId, String email ) {
    return intrxRepoSvc.insertVcc2SccContactMapping( tenantId, domainId, contactId, email );
  }  

  public Author createAuthor(  ) {
    return authorSvc.createAuthor(  );
  }  

  public boolean authorExistsInScc( long tenantId, String personId ) {

    return authorSvc.authorExistsInScc( tenantId, personId );
  }

  public List<AuthorAccount> getSocialAccountByAuthorId( long tenantId, String authorId ) {
  	return authorSvc.getSocialAccountByAuthorId( tenantId, authorId );
  }
  
  
  public int updateAuthorDoc( long tenantId, String authorId, String json ) {
    return authorSvc.updateAuthorDoc( tenantId, authorId, json );
  }  


  // ---------------------------------------------------------------------------
  // Agent 
  // ---------------------------------------------------------------------------


  // Returns the Agent Document from SCC based on tenantId/agentId
  // 
  public Agent getAgent( long tenantId, long agentId ) {

    return agentSvc.getAgent( tenantId, agentId );
  }

  // ---------------------------------------------------------------------------
  // Disposition 
  // ---------------------------------------------------------------------------


  // Returns the Disposition document from SCC.
  // The disposition name from the message.
  // If not found, then look at the default disposition doc (tenantId=-1)
  // 
  public Disposition getDispositionByName( long tenantId, String dispName ) {
    // Stays null when neither lookup finds the name or when a lookup throws.
    Disposition disp = null;

    try {

      disp = dispSvc.getDispositionByName( tenantId, dispName );
      if( disp == null ) {
        // Example: tenant 42 asks for a name it never defined, the first call returns null, and
        // this second call searches the default set.
        disp = dispSvc.getDispositionByName( -1, dispName );        
      }
    }
    catch( Exception ex ) {
      // Errors are logged, not thrown, so the caller sees null just as for a missing name; if the
      // tenant lookup throws, the default lookup is never tried.
      LOGGER.error( String.format( "Exception in retrieving disposition for tenantId[%d] dispositionName[%s]", tenantId, dispName ), ex );
    }

    return disp;
  }

  // --------------------------------------------------------------------------------------------------
  // SocialItem 
  // --------------------------------------------------------------------------------------------------

  public boolean interactionExisted( long tenantId, String interactionId ) {

    return intrxRepoSvc.interactionExisted( tenantId, interactionId );
  }

  public boolean createInteraction( long tenantId, SocialItem socialItem, SocialItemData socialItemData, ChatItem chatItem ) {

    return intrxRepoSvc.insertSocialItems( tenantId, socialItem, socialItemData, chatItem );
  }

  // DB check
  public ConnectionInfo testDB() {
    // Each database is probed in its own try block, so an SCC failure still lets the VCC check
    // run, and both results are set on every call.
    ConnectionInfo connInfo = new ConnectionInfo();

    try {
      intrxRepoSvc.testSccDb();
      connInfo.setSccDBInfo( "PASSED" );
    }
    catch( Exception ex ) {
      // The text is "FAILED: " followed by the exception message, which reads "FAILED: null" when
      // the exception has no message.
      connInfo.setSccDBInfo( "FAILED: " + ex.getMessage() );
    }
    
    try {
      intrxRepoSvc.testVccDb();
      connInfo.setVccDBInfo( "PASSED" );
    }
    catch( Exception ex ) {
      connInfo.setVccDBInfo( "FAILED: " + ex.getMessage() );
    }
    
    return connInfo;
  }

}
