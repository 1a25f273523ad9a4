package com.cyvonor.editor.javamodel.impl;

import com.cyvonor.editor.javamodel.IClassDeclaration;
import com.cyvonor.editor.javamodel.IClassDeclarationList;
import com.cyvonor.editor.javamodel.IJavaModel;
import com.cyvonor.editor.javamodel.IJavaModelManager;
import com.cyvonor.editor.javamodel.IMethodDeclaration;
import com.cyvonor.editor.javamodel.IParameter;
import com.cyvonor.editor.javamodel.exceptions.JavaModelException;
import com.cyvonor.editor.javamodel.exceptions.JavaModelParseException;

import com.github.javaparser.JavaParser;
import com.github.javaparser.ParseResult;
import com.github.javaparser.ParserConfiguration;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.Parameter;
import com.github.javaparser.ast.body.TypeDeclaration;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The Java model over JavaParser: a source file's top-level types, their methods and parameters.
 */
public class JavaModelManagerImpl implements IJavaModelManager {

    public IJavaModel createJavaModel(String name) {
        return new Model();
    }

    static class Model implements IJavaModel, IClassDeclarationList {
        private final List classes = new ArrayList();

        public void load(InputStream in) throws JavaModelException {
            ParseResult<CompilationUnit> result;
            try {
                ParserConfiguration config = new ParserConfiguration()
                        .setLanguageLevel(ParserConfiguration.LanguageLevel.JAVA_17);
                result = new JavaParser(config).parse(in);
            } catch (Exception e) {
                throw new JavaModelException("Cannot read the Java source: " + e.getMessage(), e);
            }
            if (!result.isSuccessful() || !result.getResult().isPresent()) {
                throw new JavaModelParseException(result.getProblems().toString(), null);
            }
            classes.clear();
            for (TypeDeclaration type : result.getResult().get().getTypes()) {
                classes.add(new ClassDecl(type));
            }
        }

        public IClassDeclarationList getClassDeclarationList() {
            return this;
        }

        public IClassDeclaration getClassDecl(int index) {
            return index >= 0 && index < classes.size() ? (IClassDeclaration) classes.get(index) : null;
        }
    }

    static class ClassDecl implements IClassDeclaration {
        private final List methods = new ArrayList();

        ClassDecl(TypeDeclaration<?> type) {
            for (MethodDeclaration m : type.getMethods()) {
                methods.add(new MethodDecl(m));
            }
        }

        public List getMethodList() {
            return methods;
        }
    }

    static class MethodDecl implements IMethodDeclaration {
        private final String name;
        private final List params = new ArrayList();

        MethodDecl(MethodDeclaration m) {
            name = m.getNameAsString();
            for (Parameter p : m.getParameters()) {
                String type = p.getType().asString() + (p.isVarArgs() ? "..." : "");
                params.add(new Param(p.getNameAsString(), type));
            }
        }

        public String getName() {
            return name;
        }

        public Collection getParameterList() {
            return params;
        }
    }

    static class Param implements IParameter {
        private final String name;
        private final String typeName;

        Param(String name, String typeName) {
            this.name = name;
            this.typeName = typeName;
        }

        public String getName() {
            return name;
        }

        public String getTypeName() {
            return typeName;
        }
    }
}
