package com.elbetra.android.btkmsongs.dto;

/**
 * Marker interface implemented by the model objects.
 */
public interface DTO {

}
