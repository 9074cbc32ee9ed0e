package com.ixdario.philipstvapp.ambilighthue;

/**
 * What a lamp is placed by on the HueBulbPlacementOverlay: the side of the screen it stands at (its Angle)
 * or its distance between the screen and the viewer (its Distance).
 */
enum PlacementMode {
    ANGLE_VIEW,
    DISTANCE_VIEW
}
