package unnamed;

/**
 * Stand-in for the statistics SDK type of ChangeTracker's guard field. Nothing reads the field, so
 * the type has no members.
 */
class rsHolder {
}
