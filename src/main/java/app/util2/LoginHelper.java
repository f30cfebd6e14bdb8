/*
 * Stores a server login response in the shared ClientVariable instance and works out the next
 * document number for the logged-in user. onLoginSuccess copies the response, its master detail
 * and the optional form and report maps into ClientVariable. It builds the app master data map
 * with buildUserParams, then calls updateMaxDocId, which reconciles the server's highest document
 * number with the one kept locally in DocIdStore. updateMaxDocId looks the user up by the name
 * that setUserLogin stores, so setUserLogin needs to run first for that lookup to use the current
 * user.
 */
package app.util2;

import android.app.Activity;

import app.db.DocIdStore;

import com.norbetix.xmw.clientStruct.LoginRequest;
import com.norbetix.xmw.clientStruct.LoginResponse;
import com.norbetix.xmw.constants.ClientVariable;

import app.util.PreferenceStore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class LoginHelper {

	/**
	 * Writes USER_ID and then every refresh entry into the map returned by getMasterData, and
	 * returns that same map object. A refresh key equal to USER_ID or to an existing master key
	 * therefore overwrites that entry.
	 */
	public static HashMap buildUserParams(String userName) {
        ClientVariable clientVariable = ClientVariable
                .getInstance(ClientVariable.currentModuleContext());

        HashMap userMap = clientVariable.getCLIENT_MASTERDETAIL()
                .getMasterData();
        HashMap userAdditionalProps = clientVariable
                .getCLIENT_MASTERDETAIL().getMasterDataRefresh();

        userMap.put("USER_ID", userName);

        Set keySet = userAdditionalProps.keySet();
        Iterator iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            Object value = userAdditionalProps.get(key);
            userMap.put(key, value);
        }

        return userMap;

    }

    public static void printStorageDebugInfo() {
            System.out
                    .println("In the client Login Respose for getting Module Storage Data 0000000000: ===> "
                            + "democlient");
            String namePostFix = "democlient" + "_" + "en";
            System.out
                    .println("namePostFix  for getting Storage Data"
                            + namePostFix);
    }

	public boolean onLoginSuccess(LoginResponse response, Activity activity, String userid) {
		ClientVariable clientVariable = ClientVariable.getInstance(ClientVariable.currentModuleContext());
		if (clientVariable != null) {

			clientVariable.setCLIENT_LOGIN_RESPONSE((LoginResponse) response);
			clientVariable.setCLIENT_MASTERDETAIL(response.getClientMasterDetail());

			// The form and report maps are set only when the response carries DOT client XML data;
			// otherwise they keep whatever values ClientVariable already held.
			if(clientVariable.getCLIENT_MASTERDETAIL().getDotClientXmlData() != null) {
                clientVariable.setDOT_FORM_MAP(clientVariable.getCLIENT_MASTERDETAIL().getDotClientXmlData().getDotForms());
                clientVariable.setDOT_REPORT_MAP(clientVariable.getCLIENT_MASTERDETAIL().getDotClientXmlData().getDotReports());
            }

			if (clientVariable.getCLIENT_MASTERDETAIL().getMasterData() != null) {
				clientVariable.setCLIENT_APP_MASTER_DATA(buildUserParams(userid));
			}

		}
		// This must run after the login response is stored above, because updateMaxDocId reads
		// getMaxDocNo from it.
		updateMaxDocId(activity);
		printStorageDebugInfo();

		return true;
	}

	public void updateMaxDocId(Activity activity) {
		// check with local db
		ClientVariable clientVariable = ClientVariable.getInstance(ClientVariable.currentModuleContext());
		// Worked example: the server sends 40. A local maximum of 45 raises the result to 45, a
		// local 30 leaves it at 40, and a local -1 is treated as having no local number and gives
		// 41.
		int maxDocIdSent = clientVariable.getCLIENT_LOGIN_RESPONSE().getMaxDocNo();
		clientVariable.setMAX_DOC_ID_CREATED(maxDocIdSent);
		DocIdStore docIdStore = new DocIdStore(activity);
		int maxDocLocal = docIdStore.getMaxDocId(
				clientVariable.getCLIENT_USER_LOGIN().getUserName());
		System.out.println("maxDocLocal:===> " + maxDocLocal);
		if (maxDocLocal != -1) {
			if (maxDocLocal > clientVariable.getMAX_DOC_ID_CREATED()) {
				clientVariable.setMAX_DOC_ID_CREATED(maxDocLocal);
			}
		} else {
			final int maxNewDocNumber = clientVariable.getMAX_DOC_ID_CREATED() + 1;
			clientVariable.setMAX_DOC_ID_CREATED(maxNewDocNumber);
		}
		System.out.println("maxDocLocal Number:===> " + clientVariable.getMAX_DOC_ID_CREATED());
	}

	public String setUserLogin(Activity activity, LoginRequest request) {
		// The user name is saved both through PreferenceStore as the registry id and on the
		// in-memory ClientVariable login that updateMaxDocId reads.
		PreferenceStore.getInstance().saveRegistryId(activity, request.getUserName());
		ClientVariable.getInstance(ClientVariable.currentModuleContext()).
			getCLIENT_USER_LOGIN().setUserName(request.getUserName());
		return request.getUserName();
	}

}
