/*
 * Lists three permission states: granted, denied and not found.
 */
package com.pridatra.npc.mushroom.runtimepermissions;

enum Permissions {
    GRANTED, DENIED, NOT_FOUND
}
