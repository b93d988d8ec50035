package com.syratec.interaction.handlers.impl;

import com.syratec.interaction.model.F9IntrxMessage;
import com.syratec.interaction.service.DataService;
import com.syratec.interaction.util.InteractionUtil;
import com.syratec.repo.model.Author;
import com.syratec.repo.model.AuthorAccount;
import com.syratec.text.common.MediaType;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LoadCreateContactHandlerImpl
 *
 *
 */
public final class LoadCreateContactHandlerImpl extends BaseHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(LoadCreateContactHandlerImpl.class);

    @Override
    public boolean  handle(F9IntrxMessage message) {
        return loadCreateContact(message);
    }

    /**
     * Load or create the Contact. Maintain VCC Contact if available.
     *
     * @param message
     * @return
     */
    private boolean loadCreateContact(F9IntrxMessage message) {
        // Online and offline work items from the matching source, compared case-insensitively,
        // skip contact handling entirely.
        if (((message.getMediaType() == MediaType.ONLINEWORKITEM.getId()) ||
                (message.getMediaType() == MediaType.OFFLINEWORKITEM.getId())) &&
                "salesforce".compareToIgnoreCase(message.getInteractionSource()) == 0) {
            return true;
        }
        
        String personId = message.getPersonId();
        // A non-blank person id means the contact is already linked, so nothing is loaded or
        // created.
        if (personId != null && personId.trim().length() > 0) {
            return true;
        }
        
        AuthorFlag authorFlag = new AuthorFlag();
        
        // get author from SCC, otherwise from VCC
        Author author = getContact(message, authorFlag);

        if (author != null) {
            author.setTenantId(message.getTenantId());
            // SCC hits need no update here; only contacts found in VCC are written back.
            if (authorFlag.isVccContact()) {
                LOGGER.debug("Updating SCC contact");
                updateContactInScc(message, author, authorFlag);
            }
            // The person id is taken after updateContactInScc, which may replace the author's id.
            message.setPersonId(author.getId());
        } else {
            LOGGER.debug("Creating SCC contact");
            author = createContact(message);
            message.setPersonId(author.getId());
        }

        // Runs for found and created contacts alike, so the interaction always points at the
        // person id.
        linkContact(message);

        return true;
    }

    /**
     * Get the Contact from the SCC/VCC. If contact is found in VCC only then set
     * contact to vccContact.
     *
     * @param message
     * @param authorFlag
     * @return
     */
    private Author getContact(F9IntrxMessage message, AuthorFlag authorFlag) {

        DataService dataSvc = DataService.getInstance();
        
        // Assumes a work-item request is present; lookup is by sender email only.
        String email = message.getWorkItemRequest().getFromEmail();
        long tenantId = message.getTenantId();

        Author author = dataSvc.getContactInSccByEmail(tenantId, email);
        if (author == null) {
            author = dataSvc.getContactInVccByEmail(tenantId, message.getPartitionId(), email);
            // For a VCC match hasVccMapping stays false, so updateContactInScc always creates a
            // mapping.
            authorFlag.setVccContact(author != null);
        } else {
            List<AuthorAccount> accounts
                = DataService.getInstance().getSocialAccountByAuthorId(message.getTenantId(), author.getId());
            if (accounts != null && !accounts.isEmpty()) {
                author.setAccounts(accounts);
            }
            // A VCC contact id of zero or below means no mapping.
            authorFlag.setVccMapping(author.getVccContactId() > 0);
        }

        return author;
    }

    /**
     * Update the SCC contact with the data from VCC/SCC contact. Also maintain
     * VCC contact in SCC table
     *
     * @param message
     * @param author
     */
    private void updateContactInScc(final F9IntrxMessage message, final Author author, final AuthorFlag authorFlag) {

        DataService dataSvc = DataService.getInstance();
        // If no valid mapping found then create one
        if (!authorFlag.hasVccMapping()) {
            dataSvc.createVcc2SccContactMapping(message.getTenantId(), message.getDomainId(),
                    author.getVccContactId(), author.getId());
        }

        // If the author does not exist in SCC, create one with the data from the message
        boolean hasAuthor = dataSvc.authorExistsInScc(message.getTenantId(), author.getId());
        if (hasAuthor) {
            dataSvc.updateContactInSCC(message.getTenantId(), author);
        } else {
            // When the id is unknown in SCC, a new contact is built from the message and its
            // fields are copied into the author.
            Author newAuthor = createContact(message);

            author.setId(newAuthor.getId());

            author.setEmail(newAuthor.getEmail());
            author.setFirstName(newAuthor.getFirstName());
            author.setLastName(newAuthor.getLastName());
            author.setName(newAuthor.getName());
            author.setTenantId(newAuthor.getTenantId());
        }
    }

    // Maintain the link between the contact/interaction
    private void linkContact(F9IntrxMessage message) {
        LOGGER.debug("Link interaction to SCC contact");
        DataService.getInstance().updateSocialItemPersonId(message);
    }

    /**
     * Create scc contact
     *
     * @param message
     * @return
     */
    private Author createContact(F9IntrxMessage message) {

        DataService dataSvc = DataService.getInstance();
        
        Author author = dataSvc.createAuthor();
        author.setTenantId(message.getTenantId());
        author.setEmail(message.getWorkItemRequest().getFromEmail());

        String firstName = null;
        String lastName = null;
        String name = message.getWorkItemRequest().getFromName();
        // Only the first two space-separated words are used: "Ann Lee Smith" gives first "Ann",
        // last "Lee"; " Ann" gives first "" and last "Ann".
        if (name != null && name.indexOf(' ') > -1) {
            String[] nameList = name.split(" ");
            if (nameList != null && nameList.length >= 2) {
                firstName = nameList[0];
                lastName = nameList[1];
            }
        }

        author.setFirstName(firstName);
        author.setLastName(lastName);

        // A single-word or null name leaves both names null, so the email becomes the first name
        // while name keeps the raw value.
        if (InteractionUtil.isEmpty(firstName) && InteractionUtil.isEmpty(lastName)) {
            author.setFirstName(author.getEmail()); // use the email when no name is available
        }
        author.setName(name);

        dataSvc.createContactInSCC(message.getTenantId(), author);

        return author;
    }

}
