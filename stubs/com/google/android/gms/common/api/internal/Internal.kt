// Stand-in for Play services' (obfuscated) remote-call hook k_2, accept(client, TaskCompletionSource), and listener marker j_2.
package com.google.android.gms.common.api.internal

interface k_2 { fun accept(o: Any?, o1: Any?) }

interface j_2
