/*
 * Subclasses the Firebase instance-ID service and overrides nothing, so all behavior is inherited.
 */
package com.norbetix.xmw.firebase;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class XMWFirebaseInstanceIdService extends FirebaseInstanceIdService {
}
