// Part of the Firebase Authentication stand-in: what a successful sign-up or sign-in hands back.
package com.google.firebase.auth;

public class AuthResult {
}
