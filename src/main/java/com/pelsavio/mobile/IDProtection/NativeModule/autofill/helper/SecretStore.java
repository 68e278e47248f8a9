/*
 * Reads saved entries from CredentialHelper: getAllData hands back its list directly, and
 * getLoginDataByUri collects into a new list only entries of type Login whose matchUri accepts the
 * given URI.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.autofill.helper;

import com.pelsavio.mobile.IDProtection.NativeModule.autofill.model.LoginData;
import com.pelsavio.mobile.IDProtection.NativeModule.autofill.model.SecretType;

import java.util.List;
import java.util.stream.Collectors;

public class SecretStore {
    public static List<LoginData> getAllData() {
        return CredentialHelper.getCredentials();
    }

    public static List<LoginData> getLoginDataByUri(String uri) {
        List<LoginData> datas = CredentialHelper.getCredentials().stream()
            .filter(data -> data.getType() == SecretType.Login && data.matchUri(uri))
            .collect(Collectors.toList());

        return datas;
    }
}
