/*
 * Lists institution types, fetches the fields that one institution defines, and posts filled-in
 * values to sign up. The sign-up body is a free-form string map rather than a fixed model, so the
 * interface does not check field names or values.
 */
package com.bravozo.consumer.api.controllers;

import com.bravozo.consumer.api.models.institutions.Institution;
import com.bravozo.consumer.api.models.institutions.InstitutionField;
import com.bravozo.consumer.api.models.institutions.InstitutionType;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface InstitutionController {
    public static final String cacheFolder = "institution";
    public static final int cacheMaxAge = 1800;
    public static final int cacheMaxStale = 31536000;

    @GET("/account/institutions/")
    Observable<List<InstitutionType>> getInstitutions();

    /**
     * The id is substituted into the path, so "12" requests /account/institutions/12/fields/.
     */
    @GET("/account/institutions/{institutionId}/fields/")
    Observable<List<InstitutionField>> getInstitutionsFields(@Path("institutionId") String institutionId);

    /**
     * With id "12", this posts the map entries to /account/institution/12/sign-up/ and emits the
     * Institution from the response.
     */
    @POST("/account/institution/{institutionId}/sign-up/")
    Observable<Institution> signUp(@Path("institutionId") String institutionId, @Body Map<String, String> fields);
}
