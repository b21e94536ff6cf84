package com.symerex.client.rest.diagcodes

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory

/** Adds the call adapters of the app's REST services (RxJava 1) to a Retrofit builder. */
fun addMobiCallAdapterFactories(builder: Retrofit.Builder): Retrofit.Builder =
        builder.addCallAdapterFactory(RxJavaCallAdapterFactory.create())
