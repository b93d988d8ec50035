/*
 * Turns an IVR JSON response body into an IvrResponseState for one interaction. parse seeds the
 * state with the message's media, domain, campaign and interaction ids. It then reads only the
 * first entry of the "items" array for session fields and hands its "moduleDescription" to a
 * parser chosen by module type. Skill transfer, hangup disposition, play (email only), IVA (chat
 * only) and agent transfer each fill their own part of the state, while other module types leave
 * just the common fields. Skill-transfer call variables are filtered per media type, and some are
 * turned into string arrays or epoch-millisecond strings.
 */
package com.syratec.interaction.parser;

import com.syratec.interaction.handlers.IvrVarsType;
import com.syratec.interaction.model.F9IntrxMessage;
import com.syratec.interaction.model.ivr.IvrAgentTransfer;
import com.syratec.interaction.model.ivr.IvrDisposition;
import com.syratec.interaction.model.ivr.IvrIva;
import com.syratec.interaction.model.ivr.IvrPlay;
import com.syratec.interaction.model.ivr.IvrResponseState;
import com.syratec.interaction.model.ivr.IvrSkillTransfer;
import com.syratec.interaction.util.IvrUtil;
import com.syratec.interaction.util.IvrVarsFilter;
import com.syratec.text.common.MediaType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class IvrStateParser implements IIntrxParser<IvrResponseState> {
    private final static Logger logger = LoggerFactory.getLogger(IvrStateParser.class);

    @Override
    public IvrResponseState parse(F9IntrxMessage message, String ivrBody) {
        IvrResponseState ivrState = new IvrResponseState();
        ivrState.setMediaType(message.getMediaType());
        ivrState.setDomainId(message.getDomainId());
        ivrState.setCampaignId(message.getCampaignId());
        ivrState.setInteractionId(message.getInteractionId());
        try {
            JSONObject jsonObject = new JSONObject(ivrBody);
            parseIvrState(jsonObject, ivrState);
        } catch (JSONException e) {
            logger.error("Exception in parsing IVR body", e);
            throw e;
        }
        return ivrState;
    }

    /**
     * Only items[0] is read. org.json's getJSONArray throws JSONException when "items" is missing
     * or is not an array, and that exception reaches parse. An empty array leaves the state
     * holding only the ids.
     */
    private void parseIvrState(JSONObject jsonObject, IvrResponseState ivrState) {
        JSONArray jsonArray = jsonObject.getJSONArray("items");
        if (jsonArray == null || jsonArray.length() == 0) {
            return;
        }
        JSONObject itemJson = jsonArray.getJSONObject(0);
        String sessionId = IvrUtil.getString(itemJson, "id");
        if (sessionId != null) {
            ivrState.setSessionId(sessionId);
        }
        // Stage and the final flag are set to whatever IvrUtil returns, while the string fields
        // below are set only when non-null, so an absent string keeps the state's existing value.
        int stage = IvrUtil.getInt(itemJson, "stage");
        ivrState.setStage(stage);
        boolean isLast = IvrUtil.getBoolean(itemJson, "isFinal");
        ivrState.setLast(isLast);

        String moduleId = IvrUtil.getString(itemJson, "moduleId");
        if (moduleId != null) {
            ivrState.setModuleId(moduleId);
        }
        String scriptId = IvrUtil.getString(itemJson, "scriptId");
        if (scriptId != null) {
            ivrState.setScriptId(scriptId);
        }
        String sessionURL = IvrUtil.getString(itemJson, "sessionURL");
        if (sessionURL != null) {
            ivrState.setSessionURL(sessionURL);
        }

        parseModuleDesc(itemJson, ivrState);
    }

    /**
     * The switch reads the type back through getIvrModuleType, so setModuleType must run first.
     * Without a moduleType string nothing module-specific is parsed.
     */
    private void parseModuleDesc(JSONObject itemJson, IvrResponseState ivrState) {
        JSONObject moduleDescJson = IvrUtil.getJSONObject(itemJson, "moduleDescription");
        if (moduleDescJson == null) {
            return;
        }
        String moduleName = IvrUtil.getString(moduleDescJson, "moduleName");
        if (moduleName != null) {
            ivrState.setModuleName(moduleName);
        }
        String moduleType = IvrUtil.getString(moduleDescJson, "moduleType");
        if (moduleType != null) {
            ivrState.setModuleType(moduleType);
            switch (ivrState.getIvrModuleType()) {
                case MOD_ST:
                    parseSkillTransfer(moduleDescJson, ivrState);
                    break;
                case MOD_HANGUP:
                    parseDisposition(moduleDescJson, ivrState);
                    break;
                case MOD_PLAY:
                    parseDescEmail(moduleDescJson, ivrState);
                    break;
                case MOD_IVA:
                    // IVA parsing also takes the item-level "variables" object, not the module
                    // description, to look up the payload to send.
                    parseIvaModule(moduleDescJson, ivrState, IvrUtil.getJSONObject(itemJson, "variables"));
                    break;
                case AGENT_TRANSFER:
                    parseDescAgentTransfer(moduleDescJson, ivrState);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Does nothing unless the interaction is chat. The send and return variable names go on the
     * state. The IVA's variables are the string stored under the send variable's name in the
     * item's "variables" object, and the result is kept as the "ivrIva" attribute.
     */
    private void parseIvaModule(JSONObject moduleDescJson, IvrResponseState ivrState, JSONObject variables) {
        if (ivrState.getMediaType()== MediaType.CHAT.getId()) {
            IvrIva ivrIva = new IvrIva();
            ivrIva.setMaxTimeMin(IvrUtil.getInt(moduleDescJson, "maxTimeMin"));
            ivrIva.setProjectName(IvrUtil.getString(moduleDescJson, "projectName"));
            ivrIva.setProvider(IvrUtil.getString(moduleDescJson, "provider"));
            ivrIva.setAuthProfile(IvrUtil.getString(moduleDescJson, "authProfile"));
            String sendVariableName = IvrUtil.getString(moduleDescJson, "sendVariable");
            ivrState.setSendVariable(sendVariableName);
            ivrState.setReturnVariable(IvrUtil.getString(moduleDescJson, "returnVariable"));
            if (variables != null) {
                ivrIva.setVariables(IvrUtil.getString(variables, sendVariableName));
            }
            ivrState.setAttribute("ivrIva", ivrIva);
        }
    }

    /**
     * Destination and agent fields come from the nested "agentTransfer" object, but the
     * disposition name comes from the module description itself.
     */
    private void parseDescAgentTransfer(JSONObject moduleDescJson, IvrResponseState ivrState) {
        IvrAgentTransfer ivrAgentTransfer = new IvrAgentTransfer();
        JSONObject agentTransferJson = IvrUtil.getJSONObject(moduleDescJson, "agentTransfer");
        ivrAgentTransfer.setDestination(IvrAgentTransfer.IvrAgentTransferType.getType(IvrUtil.getString(agentTransferJson, "destination")));
        ivrAgentTransfer.setDisposition(IvrUtil.getString(moduleDescJson, "dispositionName"));
        // fields from agentTransfer JSON data block
        ivrAgentTransfer.setTransferToAnyIfAvailable(IvrUtil.getBoolean(agentTransferJson, "transferToAnyIfUnavailable"));
        ivrAgentTransfer.setUserName(IvrUtil.getString(agentTransferJson, "userName"));
        ivrAgentTransfer.setUserId(IvrUtil.getLong(agentTransferJson, "userId"));
        ivrAgentTransfer.setExtension(IvrUtil.getInt(agentTransferJson, "extension"));
        ivrState.setIvrAgentTransfer(ivrAgentTransfer);
    }

    /**
     * A play module yields an email reply subject and body only for email interactions; other
     * media get no IvrPlay.
     */
    private void parseDescEmail(JSONObject moduleDescJson, IvrResponseState ivrState) {
        if(ivrState.getMediaType()== MediaType.EMAIL.getId()) {
            IvrPlay ivrPlay = new IvrPlay();
            ivrPlay.setEmailSubject(IvrUtil.getString(moduleDescJson, "emailReplySubject"));
            ivrPlay.setEmailBody(IvrUtil.getString(moduleDescJson, "emailReplyBody"));
            ivrState.setIvrPlay(ivrPlay);
        }
    }

    /**
     * Priority is set even when "skillTransferVars" is absent, in which case the skill stays null
     * and no connectors or call variables are added. The first "skills" entry is cast to String,
     * so a non-string entry throws.
     */
    private void parseSkillTransfer(JSONObject moduleDescJson, IvrResponseState ivrState) {
        String skill = null;
        int priority = IvrUtil.getInt(moduleDescJson, "priority");
        IvrSkillTransfer st = new IvrSkillTransfer();
        JSONObject skillJson = IvrUtil.getJSONObject(moduleDescJson, "skillTransferVars");
        if (null != skillJson) {
            JSONArray jsonArray = IvrUtil.getJSONArray(skillJson, "skills");
            if (jsonArray != null && jsonArray.length() > 0) { // take first valid skill only
                skill = (String) jsonArray.get(0);
            }
            // parse connectors
            parseConnectors(st, skillJson);
            // parse call variables
            parseCallVariables(ivrState, st, skillJson);
        }
        st.setPriority(priority);
        st.setSkill(skill);
        ivrState.setSkillTransfer(st);
    }

    /**
     * Hangup modules map to a disposition built from the module description's id and name.
     */
    private void parseDisposition(JSONObject moduleDescJson, IvrResponseState ivrState) {
        long dispositionId = IvrUtil.getLong(moduleDescJson, "dispositionId");
        String dispositionName = IvrUtil.getString(moduleDescJson, "dispositionName");
        ivrState.setDisposition(new IvrDisposition(dispositionId, dispositionName));
    }

    /**
     * Each "connectors" element is cast to JSONObject and added in array order, with its name and
     * its "id" read through getInt and widened to long.
     */
    private void parseConnectors(IvrSkillTransfer st, JSONObject skillJson) {
        JSONArray connectors = IvrUtil.getJSONArray(skillJson, "connectors");
        if (connectors != null && connectors.length() > 0) {
            JSONObject connObj = null;
            String name = null;
            long id = -1;
            for (int i = 0; i < connectors.length(); i++) {
                connObj = (JSONObject) connectors.get(i);
                name = IvrUtil.getString(connObj, "name");
                id = IvrUtil.getInt(connObj, "id");
                st.addConnector(name, id);
            }
        }
    }
    
    /**
     * Keys excluded for this media type's IvrVarsType are dropped before conversion. If every key
     * is excluded or blank, the map stays empty and setCallVariables is not called.
     */
    private void parseCallVariables(IvrResponseState ivrState, IvrSkillTransfer st, JSONObject skillJson) {
        JSONObject callVars = IvrUtil.getJSONObject(skillJson, "callVars");
        if (callVars != null) {
        	int mediaType = ivrState.getMediaType();

            Set<String> keys = callVars.keySet();
            if(keys == null || keys.isEmpty()) return;
            
            IvrVarsType ivrVarsType = IvrVarsType.getIvrTypeByMediaType(mediaType);
            
        	// A ConcurrentHashMap is required because the parallel stream inserts from several
        	// threads. It rejects null values, which never arrive here: blank values are skipped
        	// and both converters return non-null.
        	Map<String, Object> cvMap = new ConcurrentHashMap<String, Object>();
			keys.parallelStream().filter(item -> !ivrVarsType.isVarExcluded(item))
					.forEach(item -> parseAndInsert(cvMap, item, IvrUtil.getString(callVars, item)));

			if (cvMap.size() > 0) {
				st.setCallVariables(cvMap);
				logger.debug("Got overriden fields from IVR for D{}_C{}_M{}_WI{}:{}", ivrState.getDomainId(),
						ivrState.getCampaignId(), mediaType, ivrState.getInteractionId(), cvMap);
			}
        }
    }
    
	/**
	 * Null or blank values are skipped. Keys that IvrVarsFilter lists as arrays become String[]
	 * only when the value starts with "["; otherwise the raw string is kept. Keys listed as dates
	 * become epoch-millisecond strings, and all other keys are stored as-is.
	 */
	private void parseAndInsert(Map<String, Object> cvMap, String key, String value) {
		if (value == null || value.trim().length() == 0) {
			return;
		}
		
		if (IvrVarsFilter.INSTANCE.isPartOfArrayList(key)) {
			if (value.startsWith("[")) {
				cvMap.put(key, parseArrayField(key, value));
			} else {
				cvMap.put(key, value);
			}
		} else if (IvrVarsFilter.INSTANCE.isPartOfDateList(key)) {
			cvMap.put(key, parseDatetimeField(key, value));
		} else {
			cvMap.put(key, value);
		}
	}
    
    /**
     * Drops the outer brackets, splits on every comma, then drops the first and last character of
     * each part, so ["a","b"] yields a and b. For "[]" the single empty part makes substring
     * throw, and the catch returns an empty array.
     */
    private String[] parseArrayField(String key, String value) {
		String [] results = null;
		try {
	    	String strippedVal = value.substring(1, value.length()-1);
	    	String [] parts = strippedVal.split(",");
	    	int len = parts.length;
	    	results = new String[len];
	    	for(int i=0; i< len; i++) {
	    		results[i] = parts[i].substring(1, parts[i].length()-1);
	    	}
		} catch(Exception ex) {
			logger.error(String.format("Exception in parsing IVR array field for key[%s] value[%s]", key, value), ex);
			results = new String[0];
		}
		return results;
    }
    
	/**
	 * Parses the pattern yyyy-MM-dd HH:mm:ss.SSS in the JVM default time zone and returns the
	 * epoch milliseconds as a decimal string. On failure it logs and returns the original value
	 * unchanged. A fresh SimpleDateFormat per call matters, as instances are not thread-safe and
	 * calls come from a parallel stream.
	 */
	private String parseDatetimeField(String key, String value) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			Date date = sdf.parse(value);
			value = date.getTime() + "";
		} catch (Exception ex) {
			logger.error(String.format("Exception in parsing IVR datetime field for key[%s] value[%s]", key, value), ex);
		}
		return value;
	}
}
