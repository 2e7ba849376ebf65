/*
 * Bundles one user's profile strings and an online flag into a value that is set once in the
 * constructor and then only read through getters.
 */
package com.rentenia.rentenia.Models;

public class UsersModel {

    private String userName, userFirstName, userCountry, userGender, userCity, userId, userImage, userInterestedIn, userEmail;
    private boolean onlineOrOffline;

    /**
     * The ten arguments are positional and nine of them are Strings, so swapping two, such as city
     * and country, still compiles. Callers must pass them in the order of this parameter list.
     */
    public UsersModel(String userName, String userFirstName, String userCountry, String userGender, String userCity,
                      String userId, String userImage, String userInterestedIn, String userEmail, boolean onlineOrOffline) {
        this.userName = userName;
        this.userFirstName = userFirstName;
        this.userCountry = userCountry;
        this.userGender = userGender;
        this.userCity = userCity;
        this.userId = userId;
        this.userImage = userImage;
        this.userInterestedIn = userInterestedIn;
        this.userEmail = userEmail;
        this.onlineOrOffline = onlineOrOffline;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserCity() {
        return userCity;
    }

    public String getUserCountry() {
        return userCountry;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserInterestedIn() {
        return userInterestedIn;
    }

    /**
     * Returns the flag as it was given at construction. Nothing here updates it, so an object
     * keeps the status it was built with.
     */
    public boolean getOnlineOrOffline() {
        return onlineOrOffline;
    }
}
