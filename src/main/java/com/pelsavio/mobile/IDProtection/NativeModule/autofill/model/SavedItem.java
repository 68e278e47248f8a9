/*
 * Holds one gathered secret as a type tag plus a login or a card record, all filled in through
 * setters. Nothing here ties the type to which record is set.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.autofill.model;

/**
 * A login or card that the user entered in a form, as gathered for saving.
 */
public class SavedItem {
    private SecretType type;
    /**
     * Either record may be null, because the setters store whatever they are given.
     */
    private LoginItem login;
    private CardItem card;

    public void setType(SecretType type) {
        this.type = type;
    }

    public void setLogin(LoginItem login) {
        this.login = login;
    }

    public void setCard(CardItem card) {
        this.card = card;
    }

    /**
     * Username and password are stored exactly as given, with no trimming or checks.
     */
    public static class LoginItem {
        private String username;
        private String password;

        public void setUsername(String username) {
            this.username = username;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }

    /**
     * Every card field is a string, so values keep their typed form; for example, expMonth "07"
     * stays "07" and is not turned into 7.
     */
    public static class CardItem {
        private String number;
        private String name;
        private String expMonth;
        private String expYear;
        private String code;

        public void setNumber(String number) {
            this.number = number;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setExpMonth(String expMonth) {
            this.expMonth = expMonth;
        }

        public void setExpYear(String expYear) {
            this.expYear = expYear;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }
}
