/*
 * Declares an empty package-private class with no members.
 */
package com.ixdario.philipstvapp.epg;

final class CategoryIndexMap
{
}
