/*
 * Names one article category and lists the articles that belong to it.
 */
package com.solsavo.car.model;

import java.util.List;

public class ArticleType {
	 public int ID;
	 public String Name;
	 public List<Article> Articles;
}
