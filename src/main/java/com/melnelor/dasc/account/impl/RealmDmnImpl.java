/*
 * Registers an empty Spring service bean for the RealmDmn interface.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.dasc.account.api.RealmDmn;

import org.springframework.stereotype.Service;

@Service
public class RealmDmnImpl implements RealmDmn {
}
