/*
 * Stand-in for libyuv, which com.bd.dvrkit.Mylib loads before libmylib. Mylib calls nothing in it
 * from Java; it only has to load.
 */
