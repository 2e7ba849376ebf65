// Part of the in-memory Realtime Database replacement: the in-memory tree refuses nothing, so no error is ever made.
package com.google.firebase.database;

public class DatabaseError {
}
