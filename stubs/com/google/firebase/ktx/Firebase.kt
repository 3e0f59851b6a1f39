// Stand-in for Firebase's Kotlin entry point, written for this project: the service can't be had
// here.
package com.google.firebase.ktx

object Firebase
