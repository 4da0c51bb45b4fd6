package com.selnebex.alonsotags.libraries.hikari;

/**
 * The pool settings Database.HikariCP fills in, as HikariCP itself takes them.
 */
public class HikariConfig extends com.zaxxer.hikari.HikariConfig {
}
